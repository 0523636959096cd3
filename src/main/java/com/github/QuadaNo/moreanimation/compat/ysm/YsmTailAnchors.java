package com.github.QuadaNo.moreanimation.compat.ysm;

import net.minecraft.class_4587;

/**
 * Tail joint pivots of a YSM maid. YSM's bones are not reached (YsmInteractionAccess resolves no
 * accessor), so none are captured.
 */
public final class YsmTailAnchors {
    private YsmTailAnchors() {}

    /**
     * Reads nothing from the animatable, texture or stack, and records no pivots.
     */
    public static void capture(Object animatable, Object texture, class_4587 rendered) {
    }
}
