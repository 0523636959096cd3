package com.github.QuadaNo.moreanimation.client;

import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.animated.AnimatedGeoModel;

import net.minecraft.class_4587;

/** Joint pivots of a GeckoLib model's tails. No tail interaction runs on the client, so none are captured. */
public final class GeckoTailAnchors {
    private GeckoTailAnchors() {}

    /**
     * Captures nothing and keeps no state, so any number of calls has no effect.
     */
    public static void capture(int id, AnimatedGeoModel model, Object texture, class_4587 original) {
    }
}
