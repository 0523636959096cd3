/* Stand-in for the maid mod's GeckoLib BoneAnimationQueue: the points a controller queued for one bone this frame. */
package com.github.tartaricacid.touhoulittlemaid.geckolib3.core.keyframe;

import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.processor.IBone;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.snapshot.BoneTopLevelSnapshot;

import java.util.ArrayDeque;
import java.util.Deque;

public class BoneAnimationQueue {
    public final BoneTopLevelSnapshot topLevelSnapshot;
    private final Deque<AnimationPoint> rotations = new ArrayDeque<>();
    private final Deque<AnimationPoint> positions = new ArrayDeque<>();
    private final Deque<AnimationPoint> scales = new ArrayDeque<>();

    public BoneAnimationQueue(IBone bone) {
        this.topLevelSnapshot = new BoneTopLevelSnapshot(bone);
    }

    public Deque<AnimationPoint> rotationQueue() {
        return rotations;
    }

    public Deque<AnimationPoint> positionQueue() {
        return positions;
    }

    public Deque<AnimationPoint> scaleQueue() {
        return scales;
    }
}
