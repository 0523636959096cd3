package com.github.QuadaNo.moreanimation.client;

/** Client side of the tail interaction. None runs on the client, so there is nothing to stop. */
public final class TailInteractionState {
    private TailInteractionState() {}

    /**
     * Does nothing, so it may be called at any time, any number of times.
     */
    public static void requestStop() {
    }
}
