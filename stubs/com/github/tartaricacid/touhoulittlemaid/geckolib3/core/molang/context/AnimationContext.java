/* Stand-in for the maid mod's GeckoLib AnimationContext (the molang context of an animation). */
package com.github.tartaricacid.touhoulittlemaid.geckolib3.core.molang.context;

public class AnimationContext<T> {
}
