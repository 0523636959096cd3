/* Stand-in for the maid mod's GeckoLib AnimationFile: the animations of one file by name. */
package com.github.tartaricacid.touhoulittlemaid.geckolib3.file;

import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.builder.Animation;

import java.util.LinkedHashMap;
import java.util.Map;

public class AnimationFile {
    private final Map<String, Animation> animations = new LinkedHashMap<>();

    public Map<String, Animation> animations() {
        return animations;
    }
}
