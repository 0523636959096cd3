package com.github.QuadaNo.moreanimation.compat.event;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.util.UUID;

/** The standing hand interaction holds no maid and no player. */
public final class StandingHandEvent {
    /**
     * Both checks ignore their argument, null included, and always return false.
     */
    public static boolean controls(EntityMaid maid) { return false; }
    public static boolean playerBusy(UUID player) { return false; }
    private StandingHandEvent() {}
}
