package com.github.QuadaNo.moreanimation.client;

/** Client side of holding a standing maid's hand: no handlers. */
public final class StandingHandClient {
    /**
     * Holds no state, and the private constructor keeps it from being instantiated.
     */
    private StandingHandClient() {}
}
