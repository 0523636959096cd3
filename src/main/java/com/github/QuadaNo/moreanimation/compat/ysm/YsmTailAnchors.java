package com.github.QuadaNo.moreanimation.compat.ysm;

import com.github.QuadaNo.moreanimation.client.MaidSurfaceRenderSpace;
import com.github.QuadaNo.moreanimation.client.TailGroups;
import com.github.QuadaNo.moreanimation.client.TailHitProjection;
import com.github.QuadaNo.moreanimation.client.TailInteractionState;
import com.github.QuadaNo.moreanimation.groom.GroomingYsm;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.processor.ILocationBone;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.util.RenderUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_4587;

import org.apache.logging.log4j.LogManager;
import org.joml.Vector3f;

/**
 * Tail joint pivots of a YSM maid. The bone tree comes from the model geometry the grooming code
 * fits to the live bones. Any failure turns the capture off.
 */
public final class YsmTailAnchors {
    private YsmTailAnchors() {}

    private static Method entity, model, bones, name, location;
    private static boolean failed;

    private static void initialize() throws ReflectiveOperationException {
        if (entity != null) return;
        YsmInteractionAccess.initialize();
        model = YsmInteractionAccess.model;
        bones = YsmInteractionAccess.bones;
        name = YsmInteractionAccess.name;
        location = YsmInteractionAccess.location;
        entity = YsmInteractionAccess.entity;
    }

    public static void capture(Object animatable, Object texture, class_4587 rendered) {
        if (failed || !MaidSurfaceRenderSpace.worldPass()) return;
        try {
            initialize();
            if (!(entity.invoke(animatable) instanceof EntityMaid maid) || !TailInteractionState.wantsAnchors(maid.method_5628())) return;
            Object runtime = model.invoke(animatable);
            if (runtime == null) return;
            Map<String, ILocationBone> poses = new HashMap<>();
            for (Object raw : ((Map<?, ?>) bones.invoke(runtime)).values()) {
                if (location.invoke(raw) instanceof ILocationBone pose) poses.put((String) name.invoke(raw), pose);
            }
            Map<String, GroomingYsm.Shape> shapes = GroomingYsm.blanketGeometry(maid.getYsmModelId(), poses);
            if (shapes == null) return;
            List<TailGroups.Node> nodes = new ArrayList<>();
            for (GroomingYsm.Shape shape : shapes.values()) nodes.add(new TailGroups.Node(shape.name(), shape.parent(), !shape.cubes().isEmpty()));
            Map<String, List<Vector3f>> tails = new HashMap<>();
            for (TailGroups.Group group : TailGroups.build(nodes).groups()) {
                List<Vector3f> joints = new ArrayList<>();
                for (String joint : group.chain()) {
                    // The joint's frame: every ancestor's transform from the root down, then its own.
                    LinkedList<ILocationBone> chain = new LinkedList<>();
                    Set<String> seen = new HashSet<>();
                    for (GroomingYsm.Shape s = shapes.get(joint); s != null && seen.add(s.name()); s = shapes.get(s.parent())) chain.addFirst(poses.get(s.name()));
                    class_4587 stack = new class_4587();
                    stack.method_23760().method_23761().set(rendered.method_23760().method_23761());
                    for (ILocationBone pose : chain) RenderUtils.prepMatrixForBone(stack, pose);
                    ILocationBone pose = poses.get(joint);
                    joints.add(stack.method_23760().method_23761().transformPosition(
                            new Vector3f(pose.getPivotX(), pose.getPivotY(), pose.getPivotZ()).div(16.0F)));
                }
                tails.put(group.id(), joints);
            }
            TailHitProjection.capture(maid.method_5628(), tails);
        } catch (Exception | LinkageError e) {
            failed = true;
            LogManager.getLogger().warn("YSM 尾巴锚点不可用", e);
        }
    }
}
