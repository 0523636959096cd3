/* Stand-in for the maid mod's GeckoLib Animation: a named clip with its length in ticks and per-bone keyframes. */
package com.github.tartaricacid.touhoulittlemaid.geckolib3.core.builder;

import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.keyframe.BoneAnimation;

import java.util.ArrayList;
import java.util.List;

public class Animation {
    public String animationName;
    public double animationLength;
    public List<BoneAnimation> boneAnimations = new ArrayList<>();
}
