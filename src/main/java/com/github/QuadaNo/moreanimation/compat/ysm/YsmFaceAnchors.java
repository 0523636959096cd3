package com.github.QuadaNo.moreanimation.compat.ysm;

import net.minecraft.class_4587;

/**
 * Face anchors of a YSM maid. YSM's bones are not reached (YsmInteractionAccess resolves no
 * accessor), so none are captured.
 */
public final class YsmFaceAnchors {
    private YsmFaceAnchors() {}

    /**
     * All three hooks do nothing because no accessor is ever resolved, so callers may invoke them
     * in any order.
     */
    public static void prepare(Object animatable) {
    }

    public static void capture(Object animatable, class_4587 rendered) {
    }

    public static void finish() {
    }
}
