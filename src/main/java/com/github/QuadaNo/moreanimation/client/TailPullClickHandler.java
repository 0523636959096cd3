package com.github.QuadaNo.moreanimation.client;

/** Mouse side of tail pulling. This program has no request for a tail pull to send, so it has no handlers. */
public final class TailPullClickHandler {
    private TailPullClickHandler() {}
}
