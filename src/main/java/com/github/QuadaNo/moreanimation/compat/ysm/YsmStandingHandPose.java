package com.github.QuadaNo.moreanimation.compat.ysm;

import net.minecraft.class_4587;

/** Arm pose of a YSM maid whose standing hand is held. */
public final class YsmStandingHandPose {
    /**
     * Both hooks leave the stack and the animatable untouched, so callers can wrap rendering in
     * them unconditionally.
     */
    private YsmStandingHandPose() {}

    /** No standing hand is held, so there is no pose to apply. */
    public static void apply(Object animatable, class_4587 stack, float partialTick) {
    }

    /** Nothing was applied, so nothing is put back. */
    public static void restore(Object animatable) {
    }
}
