/* Stand-in for the maid mod's GeckoLib BoneAnimation: one bone's keyframes in an animation. */
package com.github.tartaricacid.touhoulittlemaid.geckolib3.core.keyframe;

import java.util.ArrayList;
import java.util.List;

public class BoneAnimation {
    public final String boneName;
    public final List<KeyFrame> rotationKeyFrames = new ArrayList<>();
    public final List<KeyFrame> positionKeyFrames = new ArrayList<>();
    public final List<KeyFrame> scaleKeyFrames = new ArrayList<>();

    public BoneAnimation(String boneName) {
        this.boneName = boneName;
    }
}
