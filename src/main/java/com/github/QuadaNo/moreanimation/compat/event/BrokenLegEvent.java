package com.github.QuadaNo.moreanimation.compat.event;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

/** No maid has a broken leg, so none is slowed by one. */
public final class BrokenLegEvent {
    /**
     * Always false, so this check never slows a maid.
     */
    public static boolean isMovementSlowed(EntityMaid maid) { return false; }
    private BrokenLegEvent() {}
}
