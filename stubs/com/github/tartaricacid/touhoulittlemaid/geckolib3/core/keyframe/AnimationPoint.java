/* Stand-in for the maid mod's GeckoLib AnimationPoint: where a keyframe is at one tick. */
package com.github.tartaricacid.touhoulittlemaid.geckolib3.core.keyframe;

import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.molang.context.AnimationContext;
import com.github.tartaricacid.touhoulittlemaid.molang.runtime.ExpressionEvaluator;

import org.joml.Vector3f;

public class AnimationPoint {
    public final double currentTick;
    public final double animationEndTick;
    public final KeyFrame keyFrame;

    public AnimationPoint(double currentTick, double animationEndTick, KeyFrame keyFrame) {
        this.currentTick = currentTick;
        this.animationEndTick = animationEndTick;
        this.keyFrame = keyFrame;
    }

    /** The keyframe's value at the current tick. */
    public Vector3f getLerpPoint(ExpressionEvaluator<AnimationContext<?>> evaluator) {
        if (keyFrame == null) return new Vector3f();
        float t = animationEndTick <= 0 ? 1F : (float) Math.max(0, Math.min(1, currentTick / animationEndTick));
        return new Vector3f(keyFrame.start()).lerp(keyFrame.end(), t);
    }
}
