package com.github.QuadaNo.moreanimation.client;

/** Client side of holding a standing maid's hand. No hold reaches this client (nothing sends its state), so it has no handlers. */
public final class StandingHandClient {
    private StandingHandClient() {}
}
