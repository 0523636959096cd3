/* Stand-in for the maid mod's GeckoLib AnimationEvent: the partial tick of one animation pass. */
package com.github.tartaricacid.touhoulittlemaid.geckolib3.core.event.predicate;

public class AnimationEvent<T> {
    private final float partialTick;

    public AnimationEvent(float partialTick) {
        this.partialTick = partialTick;
    }

    public float getPartialTick() {
        return partialTick;
    }
}
