package com.github.QuadaNo.moreanimation.compat.ysm;

/**
 * Body actions on YSM models. YSM's bones are not reached (YsmInteractionAccess resolves no
 * accessor), so no action clip owns them and YSM's own pose is drawn.
 */
public final class YsmAnimationBridge {
    private YsmAnimationBridge() {}

    /**
     * Each hook has an empty body, so any call, with any object or null, leaves all state as it
     * was.
     */
    public static void before(Object animatable) {
    }

    public static void after(Object animatable, float partialTick) {
    }

    public static void applyOwned(Object animatable) {
    }

    public static void forgetOwned(Object animatable) {
    }
}
