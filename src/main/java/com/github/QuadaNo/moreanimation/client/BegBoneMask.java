/*
 * Records which bones in one maid animation carry rotation, position or scale keyframes, and lets
 * callers read a bone's channels as a bit mask. loaded finds the action through the model's
 * animation file in the shared animation cache and fills four sets. A missing file or action gives
 * an all-empty mask. preserveSeatHeight separately rewrites the head of a bone's position queue so
 * that its Y stays at the snapshot value.
 */
package com.github.QuadaNo.moreanimation.client;

import com.github.tartaricacid.touhoulittlemaid.client.entity.GeckoMaidEntity;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.builder.Animation;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.keyframe.AnimationPoint;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.keyframe.BoneAnimation;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.keyframe.BoneAnimationQueue;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.molang.context.AnimationContext;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.file.AnimationFile;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.resource.GeckoLibCache;
import com.github.tartaricacid.touhoulittlemaid.molang.runtime.ExpressionEvaluator;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.class_2960;

import org.joml.Vector3f;

/** Which bones, and which of their channels, an animation has keyframes for. */
public record BegBoneMask(Set<String> bones, Set<String> rotations, Set<String> positions, Set<String> scales) {
    /**
     * No file location, no cached file, or no animation named action each lead to the same empty
     * result instead of throwing.
     */
    public static BegBoneMask loaded(GeckoMaidEntity<?> gecko, String action) {
        Set<String> bones = new HashSet<>();
        Set<String> rotations = new HashSet<>();
        Set<String> positions = new HashSet<>();
        Set<String> scales = new HashSet<>();
        class_2960 location = gecko.getAnimationFileLocation();
        AnimationFile file = location == null ? null : GeckoLibCache.getInstance().getAnimations().get(location);
        Animation animation = file == null ? null : file.animations().get(action);
        if (animation != null) {
            for (BoneAnimation bone : animation.boneAnimations) {
                if (!bone.rotationKeyFrames.isEmpty()) rotations.add(bone.boneName);
                if (!bone.positionKeyFrames.isEmpty()) positions.add(bone.boneName);
                if (!bone.scaleKeyFrames.isEmpty()) scales.add(bone.boneName);
                // A bone is added only if at least one channel has keyframes, so bones is the
                // union of the other three sets.
                if (!bone.rotationKeyFrames.isEmpty() || !bone.positionKeyFrames.isEmpty() || !bone.scaleKeyFrames.isEmpty()) {
                    bones.add(bone.boneName);
                }
            }
        }
        return new BegBoneMask(bones, rotations, positions, scales);
    }

    // Bit flags: 1 = rotation, 2 = position, 4 = scale.
    public int channels(String bone) {
        // For example, a bone with rotation and scale keyframes but none for position gives 1 | 4
        // = 5, and an unknown bone gives 0.
        return (rotations.contains(bone) ? 1 : 0) | (positions.contains(bone) ? 2 : 0) | (scales.contains(bone) ? 4 : 0);
    }

    // Replaces the next position point with one that keeps the snapshot's Y offset.
    public static void preserveSeatHeight(BoneAnimationQueue queue) {
        // Read before polling, so the Y kept is the snapshot value at call time.
        var seatY = queue.topLevelSnapshot.positionOffsetY;
        AnimationPoint original = queue.positionQueue().poll();
        // On an empty queue nothing is replaced or added.
        if (original == null) return;
        queue.positionQueue().addFirst(new AnimationPoint(0, 0, null) {
            @Override public Vector3f getLerpPoint(ExpressionEvaluator<AnimationContext<?>> evaluator) {
                // Works on a copy, so the vector returned by the original is not changed. Only Y
                // is replaced, and X and Z follow the keyframe.
                var position = new Vector3f(original.getLerpPoint(evaluator));
                position.y = seatY;
                return position;
            }
        });
    }
}
