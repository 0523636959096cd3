package com.github.QuadaNo.moreanimation.client;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.animated.AnimatedGeoModel;

import net.minecraft.class_4587;

/** Arm pose of a maid whose standing hand is held. */
public final class StandingHandPose {
    /**
     * Static-only holder. gecko leaves the model and the stack untouched at any partial tick.
     */
    private StandingHandPose() {}

    /** No standing hand is held, so there is no pose to apply. */
    public static void gecko(EntityMaid maid, AnimatedGeoModel model, class_4587 stack, float partialTick) {
    }
}
