package com.github.QuadaNo.moreanimation.compat.event;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

/**
 * Nothing in this program starts a hug or a hand hold, so none conflicts.
 */
public final class HugAnimationEvent {
    public static boolean isHandHoldConflict(EntityMaid maid) { return false; }
    private HugAnimationEvent() {}
}
