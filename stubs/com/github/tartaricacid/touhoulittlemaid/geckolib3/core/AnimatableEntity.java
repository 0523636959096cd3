/* Stand-in for the maid mod's GeckoLib AnimatableEntity: the animation state of one entity rendered through a GeckoLib model. */
package com.github.tartaricacid.touhoulittlemaid.geckolib3.core;

import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.controller.AnimationController;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.event.predicate.AnimationEvent;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.keyframe.AnimationPoint;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.keyframe.BoneAnimationQueue;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.manager.AnimationData;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.processor.IBone;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.snapshot.BoneSnapshot;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.animated.AnimatedGeoModel;
import com.github.tartaricacid.touhoulittlemaid.molang.runtime.ExpressionEvaluator;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_2960;

import org.joml.Vector3f;

public abstract class AnimatableEntity<T extends class_1297> {
    private final T entity;
    private final AnimationData animationData = new AnimationData();

    protected AnimatableEntity(T entity) {
        this.entity = entity;
    }

    public T getEntity() {
        return entity;
    }

    public AnimationData getAnimationData() {
        return animationData;
    }

    public abstract AnimatedGeoModel getCurrentModel();

    public abstract class_2960 getTextureLocation();

    /**
     * Puts the current model's bones back to their initial pose, runs every controller at the tick and applies
     * the points they queued on top of that pose (rotation and position add, scale multiplies).
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void animate(double tick, float partialTick) {
        AnimatedGeoModel model = getCurrentModel();
        if (model == null) return;
        List<IBone> bones = new ArrayList<>(model.bones().values());
        for (IBone bone : bones) {
            BoneSnapshot initial = bone.getInitialSnapshot();
            bone.setRotationX(initial.rotationValueX);
            bone.setRotationY(initial.rotationValueY);
            bone.setRotationZ(initial.rotationValueZ);
            bone.setPositionX(initial.positionOffsetX);
            bone.setPositionY(initial.positionOffsetY);
            bone.setPositionZ(initial.positionOffsetZ);
            bone.setScaleX(initial.scaleValueX);
            bone.setScaleY(initial.scaleValueY);
            bone.setScaleZ(initial.scaleValueZ);
        }
        ExpressionEvaluator evaluator = new ExpressionEvaluator<>();
        for (AnimationController controller : animationData.getAnimationControllers()) {
            controller.process(tick, new AnimationEvent<>(partialTick), evaluator, bones, false, false, false);
            for (Object o : controller.getBoneAnimationQueues()) {
                BoneAnimationQueue queue = (BoneAnimationQueue) o;
                IBone bone = queue.topLevelSnapshot.bone;
                AnimationPoint rotation = queue.rotationQueue().poll();
                if (rotation != null) {
                    Vector3f r = rotation.getLerpPoint(evaluator);
                    bone.setRotationX(bone.getRotationX() + r.x);
                    bone.setRotationY(bone.getRotationY() + r.y);
                    bone.setRotationZ(bone.getRotationZ() + r.z);
                }
                AnimationPoint position = queue.positionQueue().poll();
                if (position != null) {
                    Vector3f p = position.getLerpPoint(evaluator);
                    bone.setPositionX(bone.getPositionX() + p.x);
                    bone.setPositionY(bone.getPositionY() + p.y);
                    bone.setPositionZ(bone.getPositionZ() + p.z);
                }
                AnimationPoint scale = queue.scaleQueue().poll();
                if (scale != null) {
                    Vector3f s = scale.getLerpPoint(evaluator);
                    bone.setScaleX(bone.getScaleX() * s.x);
                    bone.setScaleY(bone.getScaleY() * s.y);
                    bone.setScaleZ(bone.getScaleZ() * s.z);
                }
            }
        }
    }
}
