package com.github.QuadaNo.moreanimation.compat.event;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

/** No maid hugs or holds hands, so nothing conflicts with a hand hold. */
public final class HugAnimationEvent {
    /**
     * Always false, so this check never keeps a maid from a hand hold.
     */
    public static boolean isHandHoldConflict(EntityMaid maid) { return false; }
    private HugAnimationEvent() {}
}
