package com.github.QuadaNo.moreanimation.compat.ysm;

import com.github.QuadaNo.moreanimation.client.FaceHitProjection;
import com.github.QuadaNo.moreanimation.client.FaceInteractionState;
import com.github.QuadaNo.moreanimation.client.MaidSurfaceRenderSpace;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.processor.ILocationBone;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.animated.ILocationModel;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.util.RenderUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_4587;

import org.apache.logging.log4j.LogManager;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Face anchors of a YSM maid, from the head chain of its runtime model. Any reflective or runtime
 * failure turns the capture off.
 */
public final class YsmFaceAnchors {
    private YsmFaceAnchors() {}

    private static Method entity, model, bones, name, location, locator, hidden, childrenHidden;
    private static boolean failed;
    /** The maid whose render is between prepare and finish, when her face is wanted. */
    private static EntityMaid prepared;

    private static void initialize() throws ReflectiveOperationException {
        if (entity != null) return;
        YsmInteractionAccess.initialize();
        model = YsmInteractionAccess.model;
        bones = YsmInteractionAccess.bones;
        name = YsmInteractionAccess.name;
        location = YsmInteractionAccess.location;
        locator = YsmInteractionAccess.locator;
        hidden = YsmInteractionAccess.hidden;
        childrenHidden = YsmInteractionAccess.childrenHidden;
        entity = YsmInteractionAccess.entity;
    }

    public static void prepare(Object animatable) {
        prepared = null;
        if (failed) return;
        try {
            initialize();
            if (entity.invoke(animatable) instanceof EntityMaid maid && FaceInteractionState.wantsAnchors(maid.method_5628()))
                prepared = maid;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            fail(e);
        }
    }

    public static void capture(Object animatable, class_4587 rendered) {
        EntityMaid maid = prepared;
        if (maid == null || failed || !MaidSurfaceRenderSpace.worldPass()) return;
        try {
            Object runtime = model.invoke(animatable);
            if (runtime == null) return;
            Map<ILocationBone, Object> raws = new HashMap<>();
            List<Map.Entry<String, ILocationBone>> named = new ArrayList<>();
            for (Object raw : ((Map<?, ?>) bones.invoke(runtime)).values()) {
                if (!(location.invoke(raw) instanceof ILocationBone pose)) continue;
                raws.put(pose, raw);
                named.add(Map.entry((String) name.invoke(raw), pose));
            }
            List<? extends ILocationBone> chain = ((ILocationModel) locator.invoke(runtime)).headBones();
            if (chain.isEmpty()) {
                FaceHitProjection.clear();
                return;
            }
            class_4587 stack = new class_4587();
            stack.method_23760().method_23761().set(rendered.method_23760().method_23761());
            for (ILocationBone pose : chain) {
                Object raw = raws.get(pose);
                // A collapsed or hidden head chain shows no face.
                if (raw == null || Math.abs(pose.getScaleX() * pose.getScaleY() * pose.getScaleZ()) < 1.0e-8F
                        || (Boolean) childrenHidden.invoke(raw) || pose == chain.getLast() && (Boolean) hidden.invoke(raw)) return;
                RenderUtils.prepMatrixForBone(stack, pose);
            }
            Matrix4f head = new Matrix4f(stack.method_23760().method_23761());
            ILocationBone top = chain.getLast();
            Matrix4f headPivot = new Matrix4f(head).translate(top.getPivotX() / 16.0F, top.getPivotY() / 16.0F, top.getPivotZ() / 16.0F);
            // YSM bones carry no parent here, so face parts are taken to hang off the head: each
            // anchor is its pivot in the head's frame, and the first bone in eye priority keeps a role.
            named.sort(Comparator.comparingInt(e -> FaceHitProjection.eyePriority(e.getKey())));
            Map<String, Vector3f> anchors = new HashMap<>();
            for (Map.Entry<String, ILocationBone> entry : named) {
                String role = FaceHitProjection.role(entry.getKey());
                if (role.isEmpty() || role.equals("head")) continue;
                ILocationBone pose = entry.getValue();
                anchors.putIfAbsent(role, head.transformPosition(new Vector3f(pose.getPivotX(), pose.getPivotY(), pose.getPivotZ()).div(16.0F)));
            }
            FaceHitProjection.capture(maid.method_5628(), headPivot, 0.25F, 0.25F, anchors);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            fail(e);
        }
    }

    public static void finish() {
        prepared = null;
    }

    private static void fail(Throwable e) {
        prepared = null;
        failed = true;
        LogManager.getLogger().warn("YSM 脸部锚点不可用", e);
    }
}
