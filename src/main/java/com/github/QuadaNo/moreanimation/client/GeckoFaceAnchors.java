/*
 * Walks a GeckoLib model's bone tree from the caller's current pose and records each visible
 * bone's accumulated matrix under its normalized name. It then picks a head bone ("head", then
 * "mhead", then "allhead") and derives a head origin and half extents from the head's cubes. For
 * each bone below the head that FaceHitProjection gives a role other than "head", it computes one
 * anchor point and transforms it into pose space. The origin, extents and anchors go to
 * FaceHitProjection.capture. Nothing runs unless FaceInteractionState.wantsAnchors(id) holds, and
 * a model with no head bone clears FaceHitProjection instead.
 */
package com.github.QuadaNo.moreanimation.client;

import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.animated.AnimatedGeoBone;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.animated.AnimatedGeoModel;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.render.built.GeoBone;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.render.built.GeoMesh;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.util.RenderUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_4587;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Captures face anchor positions from the bones of a GeckoLib model. */
public final class GeckoFaceAnchors {
    /**
     * The matrix is a copy of the stack's pose after this bone's own transform, so later pushes
     * and pops cannot change it.
     */
    private record Bone(AnimatedGeoBone bone, Matrix4f matrix) {}

    public static void capture(int id, AnimatedGeoModel model, class_4587 original) {
        if (!FaceInteractionState.wantsAnchors(id) || model == null) return;
        Map<String, Bone> bones = new HashMap<>();
        // A fresh stack seeded with the caller's pose matrix keeps the walk's pushes and pops off
        // the caller's stack.
        class_4587 stack = new class_4587();
        stack.method_23760().method_23761().set(original.method_23760().method_23761());
        for (AnimatedGeoBone bone : model.topLevelBones()) visit(bone, stack, bones);
        Bone head = bones.get("head");
        if (head == null) head = bones.get("mhead");
        if (head == null) head = bones.get("allhead");
        if (head == null) {
            FaceHitProjection.clear();
            return;
        }
        // Pivots are divided by 16 to convert model units to blocks (pivot y 24 becomes 1.5). This
        // pivot origin and the 0.25 half extents below remain only when the head has no cubes.
        Matrix4f headPivot = new Matrix4f(head.matrix).translate(
                head.bone.getPivotX() / 16.0F, head.bone.getPivotY() / 16.0F,
                head.bone.getPivotZ() / 16.0F);
        float halfWidth = 0.25F;
        float halfHeight = 0.25F;
        GeoMesh mesh =
                head.bone.geoBone().cubes();
        if (mesh.getCubeCount() > 0) {
            Vector3f min = new Vector3f(Float.POSITIVE_INFINITY);
            Vector3f max = new Vector3f(Float.NEGATIVE_INFINITY);
            // Each cube has eight corners, and the bits of k choose which edge vectors are added.
            // For example, k = 5 (binary 101) adds dx and dz. Taking the min and max over every
            // corner gives the bounding box of all head cubes.
            for (int i = 0; i < mesh.getCubeCount(); i++) {
                for (int k = 0; k < 8; k++) {
                    Vector3f p = new Vector3f(mesh.position(i));
                    if ((k & 1) != 0) p.add(mesh.dx(i));
                    if ((k & 2) != 0) p.add(mesh.dy(i));
                    if ((k & 4) != 0) p.add(mesh.dz(i));
                    min.min(p);
                    max.max(p);
                }
            }
            // The 0.04 floor keeps a flat head box from giving zero area. A box 0.5 wide yields
            // halfWidth 0.25.
            halfWidth = Math.max(0.04F, (max.x - min.x) / 2.0F);
            halfHeight = Math.max(0.04F, (max.y - min.y) / 2.0F);
            // The origin becomes the bottom center of the box: x and z are centered, and y sits at
            // the box minimum.
            headPivot.set(head.matrix).translate((min.x + max.x) / 2.0F, min.y,
                    (min.z + max.z) / 2.0F);
        }
        Map<String, Vector3f> anchors = new HashMap<>();
        // Bones with the lowest eyePriority are processed first, so with putIfAbsent below they
        // win any role shared by several bones.
        ArrayList<Map.Entry<String, Bone>> ordered = new ArrayList<>(bones.entrySet());
        ordered.sort(Comparator.comparingInt(
                e -> FaceHitProjection.eyePriority(e.getKey())));
        for (Map.Entry<String, Bone> entry : ordered) {
            String role = FaceHitProjection.role(entry.getKey());
            if (role.isEmpty() || role.equals("head")) continue;
            Bone b = entry.getValue();
            GeoBone parent = b.bone.geoBone();
            boolean belongs = false;
            // The walk starts at the bone itself and follows parents, so only bones at or below
            // the head bone contribute anchors.
            while (parent != null) {
                if (parent == head.bone.geoBone()) {
                    belongs = true;
                    break;
                }
                parent = parent.parent();
            }
            if (!belongs) continue;
            // Skip ear segments nested below another bone of the same ear role.
            if (role.endsWith("Ear")) {
                GeoBone ancestor = b.bone.geoBone().parent();
                boolean segment = false;
                // The climb stops at the head, so an ear bone is skipped only when an ancestor
                // inside the head has the same role.
                while (ancestor != null && ancestor != head.bone.geoBone()) {
                    if (role.equals(FaceHitProjection.role(ancestor.name()))) {
                        segment = true;
                        break;
                    }
                    ancestor = ancestor.parent();
                }
                if (segment) continue;
            }
            // This pivot, in blocks, is the anchor for bones without cubes.
            Vector3f p = new Vector3f(
                    b.bone.getPivotX() / 16.0F, b.bone.getPivotY() / 16.0F,
                    b.bone.getPivotZ() / 16.0F);
            GeoMesh cubes =
                    b.bone.geoBone().cubes();
            boolean eye = role.endsWith("Eye");
            // Eye bones without cubes are only containers; skip them.
            if (eye && cubes.getCubeCount() == 0) continue;
            if (role.endsWith("Ear")) {
                // Ears also record their pivot as a root anchor.
                anchors.putIfAbsent(role + "Root", b.matrix.transformPosition(new Vector3f(p)));
            }
            if (cubes.getCubeCount() > 0) {
                p.zero();
                // Averages the cube centers, each being position plus half of every edge vector.
                // Cubes centered at (0,0,0) and (2,0,0) average to (1,0,0).
                for (int i = 0; i < cubes.getCubeCount(); i++) {
                    p.add(new Vector3f(cubes.position(i))
                            .fma(0.5F, cubes.dx(i)).fma(0.5F, cubes.dy(i)).fma(0.5F, cubes.dz(i)));
                }
                p.div(cubes.getCubeCount());
                if (eye) {
                    Vector3f min = new Vector3f(Float.POSITIVE_INFINITY);
                    Vector3f max = new Vector3f(Float.NEGATIVE_INFINITY);
                    for (int i = 0; i < cubes.getCubeCount(); i++) {
                        for (int k = 0; k < 8; k++) {
                            Vector3f v = new Vector3f(cubes.position(i));
                            if ((k & 1) != 0) v.add(cubes.dx(i));
                            if ((k & 2) != 0) v.add(cubes.dy(i));
                            if ((k & 4) != 0) v.add(cubes.dz(i));
                            min.min(v);
                            max.max(v);
                        }
                    }
                    // Use the center of the eye's front face.
                    p.set((min.x + max.x) * 0.5F, (min.y + max.y) * 0.5F, min.z);
                }
            }
            // The first bone in priority order keeps each role.
            anchors.putIfAbsent(role, b.matrix.transformPosition(p));
        }
        // Anchors are already in pose space, while the head extents are in the head bone's own
        // space.
        FaceHitProjection.capture(id, headPivot, halfWidth, halfHeight, anchors);
    }

    /**
     * Depth-first walk: push, apply the bone, recurse, then pop, so each sibling starts from its
     * parent's matrix. putIfAbsent keeps the first bone met for each normalized name.
     */
    private static void visit(AnimatedGeoBone b, class_4587 stack,
                              Map<String, Bone> bones) {
        // A fully zero-scaled bone is hidden; skip it and its children.
        if (b.getScaleX() == 0.0F && b.getScaleY() == 0.0F && b.getScaleZ() == 0.0F) return;
        stack.method_22903();
        RenderUtils.prepMatrixForBone(stack, b);
        bones.putIfAbsent(FaceHitProjection.normalized(b.getName()),
                new Bone(b, new Matrix4f(stack.method_23760().method_23761())));
        // When childBonesAreHiddenToo is true, the whole subtree is left unrecorded.
        if (!b.childBonesAreHiddenToo()) {
            for (AnimatedGeoBone child : b.children()) visit(child, stack, bones);
        }
        stack.method_22909();
    }

}
