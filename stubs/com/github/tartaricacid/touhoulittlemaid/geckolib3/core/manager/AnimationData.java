/* Stand-in for the maid mod's GeckoLib AnimationData: an animatable's controllers by name. */
package com.github.tartaricacid.touhoulittlemaid.geckolib3.core.manager;

import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.controller.AnimationController;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class AnimationData {
    private final Map<String, AnimationController<?>> controllers = new LinkedHashMap<>();

    public void addAnimationController(AnimationController<?> controller) {
        controllers.put(controller.getName(), controller);
    }

    public Collection<AnimationController<?>> getAnimationControllers() {
        return controllers.values();
    }
}
