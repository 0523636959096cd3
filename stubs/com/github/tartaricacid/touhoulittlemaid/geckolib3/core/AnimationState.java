/* Stand-in for the maid mod's GeckoLib AnimationState. */
package com.github.tartaricacid.touhoulittlemaid.geckolib3.core;

public enum AnimationState {
    RUNNING,
    TRANSITIONING,
    STOPPED
}
