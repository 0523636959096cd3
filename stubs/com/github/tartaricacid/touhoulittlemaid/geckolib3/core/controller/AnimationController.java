/* Stand-in for the maid mod's GeckoLib AnimationController: plays one animation on one channel and queues, per bone, the points it reaches. */
package com.github.tartaricacid.touhoulittlemaid.geckolib3.core.controller;

import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.AnimationState;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.builder.Animation;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.event.predicate.AnimationEvent;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.keyframe.AnimationPoint;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.keyframe.BoneAnimation;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.keyframe.BoneAnimationQueue;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.keyframe.KeyFrame;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.molang.context.AnimationContext;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.processor.IBone;
import com.github.tartaricacid.touhoulittlemaid.molang.runtime.ExpressionEvaluator;

import java.util.Collection;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AnimationController<T> {
    private final String name;
    private final Map<String, BoneAnimationQueue> queues = new LinkedHashMap<>();
    private Animation currentAnimation;
    private AnimationState state = AnimationState.STOPPED;
    public double transitionLengthTicks;
    public double tickOffset;
    public boolean shouldResetTick = true;

    /**
     * The speed is always 1 in this stub; a GeckoLib controller's animation speed can be set and
     * scales how fast its tick advances.
     */
    public AnimationController(String name, double transitionLengthTicks) {
        this.name = name;
        this.transitionLengthTicks = transitionLengthTicks;
    }

    public String getName() {
        return name;
    }

    public Animation getCurrentAnimation() {
        return currentAnimation;
    }

    public AnimationState getAnimationState() {
        return state;
    }

    public double getAnimationSpeed() {
        return 1.0;
    }

    public Collection<BoneAnimationQueue> getBoneAnimationQueues() {
        return queues.values();
    }

    /**
     * Advances to the given tick and queues, for each animated bone, the point each channel has reached; the
     * animation's local time is the tick minus the tick offset.
     */
    public void process(double tick, AnimationEvent<T> event, ExpressionEvaluator<AnimationContext<?>> evaluator,
                        List<IBone> bones, boolean crashWhenCantFindBone, boolean resetSnapshots, boolean dirty) {
        // This stub ignores the event, resetSnapshots and dirty arguments; a GeckoLib controller
        // hands the event to its animation predicate to choose what plays.
        for (BoneAnimationQueue queue : queues.values()) {
            queue.rotationQueue().clear();
            queue.positionQueue().clear();
            queue.scaleQueue().clear();
        }
        if (currentAnimation == null) {
            state = AnimationState.STOPPED;
            return;
        }
        if (shouldResetTick) {
            tickOffset = tick;
            shouldResetTick = false;
        }
        double local = tick - tickOffset;
        if (state == AnimationState.TRANSITIONING && local >= transitionLengthTicks) {
            state = AnimationState.RUNNING;
            tickOffset += transitionLengthTicks;
            local -= transitionLengthTicks;
        }
        if (state != AnimationState.RUNNING) return;
        for (BoneAnimation animation : currentAnimation.boneAnimations) {
            IBone bone = bones.stream().filter(b -> b.getName().equals(animation.boneName)).findFirst().orElse(null);
            if (bone == null) {
                if (crashWhenCantFindBone) throw new IllegalStateException("Could not find bone: " + animation.boneName);
                continue;
            }
            BoneAnimationQueue queue = queues.computeIfAbsent(animation.boneName, n -> new BoneAnimationQueue(bone));
            queue(queue.rotationQueue(), animation.rotationKeyFrames, local);
            queue(queue.positionQueue(), animation.positionKeyFrames, local);
            queue(queue.scaleQueue(), animation.scaleKeyFrames, local);
        }
    }

    private static void queue(Deque<AnimationPoint> queue, List<KeyFrame> frames, double tick) {
        double start = 0;
        for (KeyFrame frame : frames) {
            if (tick < start + frame.length() || frame == frames.getLast()) {
                queue.add(new AnimationPoint(tick - start, frame.length(), frame));
                return;
            }
            start += frame.length();
        }
    }
}
