package com.github.QuadaNo.moreanimation.compat.event;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

/**
 * Nothing in this program breaks a maid's leg, so no maid is slowed by one.
 */
public final class BrokenLegEvent {
    public static boolean isMovementSlowed(EntityMaid maid) { return false; }
    private BrokenLegEvent() {}
}
