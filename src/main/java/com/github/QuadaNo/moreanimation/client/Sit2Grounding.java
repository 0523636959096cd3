/*
 * Lowers a maid that is playing sit2 so the lowest visible point of her downbody and leg bones
 * meets her origin, then eases the offset back out after sit2 ends. While main plays sit2, the
 * offset grows linearly over 2 units of world time from the action start, and it is stored for
 * each maid. Once sit2 stops, the stored offset shrinks to zero over the next 2 units, and it is
 * dropped early if the model changes or either maid state check becomes true.
 */
package com.github.QuadaNo.moreanimation.client;

import com.github.QuadaNo.moreanimation.compat.animation.MaidAnimationData;
import com.github.tartaricacid.touhoulittlemaid.client.entity.GeckoMaidEntity;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.AnimatableEntity;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.animated.AnimatedGeoBone;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.animated.AnimatedGeoModel;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.render.built.GeoMesh;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.util.RenderUtils;

import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.class_4587;

import org.joml.Vector3f;

public final class Sit2Grounding {
    private Sit2Grounding() {
    }

    /**
     * Bone names are matched after lowercasing, so any casing of these names counts.
     */
    private static final Set<String> SUPPORT = Set.of("downbody", "leftleg", "rightleg");
    private static final Map<EntityMaid, Offset> OFFSETS = new WeakHashMap<>();

    /**
     * The model is compared by identity so that a stored offset is never applied to a different
     * model. tick is the time at which y was last stored.
     */
    private record Offset(AnimatedGeoModel model, double tick, float y) {}

    public static void apply(EntityMaid maid, AnimatableEntity<?> animatable,
                             class_4587 stack, float partialTick) {
        if (!(animatable instanceof GeckoMaidEntity) || animatable.getCurrentModel() == null) return;
        AnimatedGeoModel model = animatable.getCurrentModel();
        double now = (double) maid.method_37908().method_8510() + partialTick;
        if (MaidAnimationData.isActive(maid, "sit2") && !maid.method_5765() && !maid.method_6113()) {
            boolean playing = animatable.getAnimationData().getAnimationControllers().stream()
                .anyMatch(controller -> "main".equals(controller.getName())
                    && controller.getCurrentAnimation() != null
                    && "sit2".equals(controller.getCurrentAnimation().animationName));
            // Until main is actually playing sit2, nothing is applied and any stored offset is
            // left untouched.
            if (!playing) return;
            float min = minimum(model);
            // An infinite minimum means no visible support cube was found, so the stored offset is
            // discarded.
            if (!Float.isFinite(min)) {
                OFFSETS.remove(maid);
                return;
            }
            // Example: min 0.3 and 0.5 after the start gives a fraction of 0.25 and y -0.075. A
            // negative min never raises the maid, because it is clamped to 0.
            float y = -Math.max(0F, min) * (float)
                Math.max(0, Math.min(1, (now - MaidAnimationData.activeStart(maid)) / 2));
            OFFSETS.put(maid, new Offset(model, now, y));
            stack.method_46416(0, y, 0);
            return;
        }
        Offset old = OFFSETS.get(maid);
        if (old == null) return;
        double elapsed = now - old.tick();
        if (old.model() != model || elapsed < 0 || elapsed >= 2
            || maid.method_5765() || maid.method_6113()) {
            OFFSETS.remove(maid);
            return;
        }
        // Example: y -0.2 stored, 1 unit later, gives -0.2 × 0.5 = -0.1.
        stack.method_22904(0, old.y() * (1 - elapsed / 2), 0);
    }

    private static float minimum(AnimatedGeoModel model) {
        // A fresh stack means the corner heights are measured from the model origin, not from the
        // world render transform.
        class_4587 stack = new class_4587();
        float min = Float.POSITIVE_INFINITY;
        for (AnimatedGeoBone bone : model.topLevelBones()) min = Math.min(min, minimum(bone, stack));
        return min;
    }

    private static float minimum(AnimatedGeoBone bone, class_4587 stack) {
        // A bone with fewer than two nonzero scale axes is skipped together with all its children.
        if (((bone.getScaleX() != 0F) ? 1 : 0) + ((bone.getScaleY() != 0F) ? 1 : 0)
            + ((bone.getScaleZ() != 0F) ? 1 : 0) < 2) return Float.POSITIVE_INFINITY;
        stack.method_22903();
        // The stack is pushed before the bone transform is applied and popped at the end, so
        // sibling bones do not inherit each other's transforms.
        RenderUtils.prepMatrixForBone(stack, bone);
        float min = Float.POSITIVE_INFINITY;
        if (SUPPORT.contains(bone.getName().toLowerCase(Locale.ROOT))
            && !bone.isHidden() && !bone.cubesAreHidden()) {
            GeoMesh mesh = bone.geoBone().cubes();
            Vector3f point = new Vector3f();
            for (int i = 0; i < mesh.getCubeCount(); i++) {
                // The three low bits of corner choose which edges to add, for example 5 (binary
                // 101) adds dx and dz, so the eight values cover all eight cube corners.
                for (int corner = 0; corner < 8; corner++) {
                    // transformPosition changes point in place, so each corner starts again from
                    // the cube's origin position.
                    point.set(mesh.position(i));
                    if ((corner & 1) != 0) point.add(mesh.dx(i));
                    if ((corner & 2) != 0) point.add(mesh.dy(i));
                    if ((corner & 4) != 0) point.add(mesh.dz(i));
                    min = Math.min(min, stack.method_23760().method_23761()
                        .transformPosition(point).y);
                }
            }
        }
        // Children are searched even when the parent is not a support bone, so nested leg bones
        // are still found.
        if (!bone.childBonesAreHiddenToo()) {
            for (AnimatedGeoBone child : bone.children()) min = Math.min(min, minimum(child, stack));
        }
        stack.method_22909();
        return min;
    }
}
