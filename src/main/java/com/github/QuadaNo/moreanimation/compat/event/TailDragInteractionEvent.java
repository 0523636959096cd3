package com.github.QuadaNo.moreanimation.compat.event;

import java.util.UUID;

/** No player is busy with a tail drag. */
public final class TailDragInteractionEvent {
    /**
     * Ignores the UUID, null included, and always answers false.
     */
    public static boolean playerBusy(UUID player) { return false; }
    private TailDragInteractionEvent() {}
}
