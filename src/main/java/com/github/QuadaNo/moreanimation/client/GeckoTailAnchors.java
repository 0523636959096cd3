package com.github.QuadaNo.moreanimation.client;

import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.animated.AnimatedGeoBone;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.animated.AnimatedGeoModel;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.util.RenderUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_4587;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Captures the joint pivots of a GeckoLib model's tails. */
public final class GeckoTailAnchors {
    private GeckoTailAnchors() {}

    public static void capture(int id, AnimatedGeoModel model, Object texture, class_4587 original) {
        if (model == null || !MaidSurfaceRenderSpace.worldPass() || !TailInteractionState.wantsAnchors(id)) return;
        Map<String, Matrix4f> matrices = new HashMap<>();
        class_4587 stack = new class_4587();
        stack.method_23760().method_23761().set(original.method_23760().method_23761());
        for (AnimatedGeoBone bone : model.topLevelBones()) visit(bone, stack, matrices);
        List<TailGroups.Node> nodes = new ArrayList<>();
        for (AnimatedGeoBone b : model.bones().values()) {
            nodes.add(new TailGroups.Node(b.getName(), b.geoBone().parent() == null ? "" : b.geoBone().parent().name(),
                    b.geoBone().cubes().getCubeCount() > 0));
        }
        Map<String, List<Vector3f>> tails = new HashMap<>();
        groups:
        for (TailGroups.Group group : TailGroups.build(nodes).groups()) {
            List<Vector3f> joints = new ArrayList<>();
            for (String name : group.chain()) {
                Matrix4f matrix = matrices.get(name);
                // A hidden joint hides the tail from there on, so the tail is left out.
                if (matrix == null) continue groups;
                AnimatedGeoBone b = model.bones().get(name);
                joints.add(matrix.transformPosition(new Vector3f(b.getPivotX(), b.getPivotY(), b.getPivotZ()).div(16.0F)));
            }
            tails.put(group.id(), joints);
        }
        TailHitProjection.capture(id, tails);
    }

    /** Same traversal as the renderer: hidden bones and their children are skipped. */
    private static void visit(AnimatedGeoBone b, class_4587 stack, Map<String, Matrix4f> matrices) {
        if (b.getScaleX() == 0.0F && b.getScaleY() == 0.0F && b.getScaleZ() == 0.0F) return;
        stack.method_22903();
        RenderUtils.prepMatrixForBone(stack, b);
        matrices.put(b.getName(), new Matrix4f(stack.method_23760().method_23761()));
        if (!b.childBonesAreHiddenToo()) {
            for (AnimatedGeoBone child : b.children()) visit(child, stack, matrices);
        }
        stack.method_22909();
    }
}
