package com.github.QuadaNo.moreanimation.compat.event;

import java.util.UUID;

/**
 * Nothing in this program starts a tail drag, so no player is busy with one.
 */
public final class TailDragInteractionEvent {
    public static boolean playerBusy(UUID player) { return false; }
    private TailDragInteractionEvent() {}
}
