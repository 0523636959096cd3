/*
 * Builds a head-anchored matrix for a maid drawn with this Gecko-style model and hands it to the
 * tear effect and, for non-Ysm maids, to the face cake. It asks each consumer whether it wants
 * this maid and buffer, copies the caller's matrices into a scratch stack and applies every bone
 * of the head chain in turn. It then moves to the head bone's pivot. A chain or head that fails
 * the visibility and scale checks still reaches each consumer, but with a null matrix, so they can
 * drop stale anchors.
 */
package com.github.QuadaNo.moreanimation.client.tears;

import com.github.QuadaNo.moreanimation.facecake.FaceCakeRenderer;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.animated.AnimatedGeoBone;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.animated.AnimatedGeoModel;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.util.RenderUtils;

import java.util.List;

import net.minecraft.class_4587;
import net.minecraft.class_4597;

public final class GeckoTearAnchors {
    // Scratch stack so walking the bone chain leaves the caller's pose untouched
    private static final class_4587 WORK = new class_4587();

    /**
     * Must be called with the matrices already holding the entity's render transform; it only
     * reads rendered, never changes it.
     */
    public static void capture(EntityMaid maid, AnimatedGeoModel model, Object texture,
                               class_4587 rendered, class_4597 buffer, int light) {
        boolean tears = LocalTears.accepts(maid, buffer);
        boolean face = !maid.isYsmModel() && FaceCakeRenderer.accepts(maid, buffer);
        // Nothing is captured when neither consumer accepts this maid and buffer, or when there is
        // no model to walk.
        if ((!tears && !face) || model == null) {
            return;
        }
        List<AnimatedGeoBone> chain = TearProfile.headChain(model);
        TearProfile.Geometry geometry = TearProfile.geckoGeometry(model);
        TearProfile profile = geometry.tears();
        TearProfile.Face profileFace = geometry.face();
        // A key is built only when tears are wanted, since only LocalTears.capture reads it.
        LocalTears.ModelKey key = tears ? new LocalTears.ModelKey("tlm", model, texture, model.geoModel()) : null;
        // The tear profile's head name wins and the face profile is the fallback; with neither,
        // the empty name makes valid false.
        String headName = profile != null ? profile.head() : profileFace != null ? profileFace.head() : "";
        boolean valid = !chain.isEmpty() && !headName.isEmpty();
        // Tracked apart from valid, because mirrored bones still give tears an anchor but stop the
        // face cake.
        boolean positiveScales = true;
        class_4587 stack = WORK;
        // Both matrices of the top entry are copied, so the chain walk starts from the caller's
        // pose without pushing onto the caller's stack.
        stack.method_23760().method_23761().set(rendered.method_23760().method_23761());
        stack.method_23760().method_23762().set(rendered.method_23760().method_23762());
        for (AnimatedGeoBone bone : chain) {
            // The && binds tighter than the ||, so hidden flags matter only on the head bone. A
            // near-zero scale product or hidden child bones stop the walk on any bone; for example
            // scales 1, 1, 0 give a product of 0, below 1.0E-8.
            if (Math.abs(bone.getScaleX() * bone.getScaleY() * bone.getScaleZ()) < 1.0E-8F
                    || bone.childBonesAreHiddenToo() || bone.getName().equals(headName)
                    && (bone.isHidden() || bone.cubesAreHidden())) {
                valid = false;
                break;
            }
            // Mirrored or collapsed axes are not usable for the face cake
            if (bone.getScaleX() <= 0.0F || bone.getScaleY() <= 0.0F || bone.getScaleZ() <= 0.0F) {
                positiveScales = false;
            }
            // Applies each bone's transform in list order, so the matrix ends up in the last
            // bone's space.
            RenderUtils.prepMatrixForBone(stack, bone);
        }
        AnimatedGeoBone bone = model.bones().get(headName);
        // A head name that the model's bone map lacks also invalidates the anchor.
        valid &= bone != null;
        if (valid) {
            // Pivot values are scaled by 1/16, so a pivot y of 24 becomes a translation of 1.5.
            stack.method_23760().method_23761().translate(bone.getPivotX() / 16.0F, bone.getPivotY() / 16.0F,
                    bone.getPivotZ() / 16.0F);
        }
        if (tears) {
            // An invalid chain passes null, so LocalTears still records a candidate for this maid,
            // just without a snapshot.
            LocalTears.capture(maid, key, profile, valid ? stack.method_23760().method_23761() : null, light);
        }
        if (face) {
            // The face cake also needs every chain bone to have a scale above zero on all three
            // axes.
            FaceCakeRenderer.capture(maid, "tlm", model, model.geoModel(), texture, profileFace,
                    valid && positiveScales ? stack.method_23760().method_23761() : null, buffer, light);
        }
    }
}
