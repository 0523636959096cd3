package com.github.QuadaNo.moreanimation.client;

/** Mouse side of tail pulling: a click starts no tail pull, so there are no handlers. */
public final class TailPullClickHandler {
    /**
     * No fields or methods; the private constructor prevents instances.
     */
    private TailPullClickHandler() {}
}
