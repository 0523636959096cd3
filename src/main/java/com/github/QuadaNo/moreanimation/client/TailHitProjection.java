package com.github.QuadaNo.moreanimation.client;

/** Tail joints of the world render pass. No tail interaction runs on the client, so none are kept. */
public final class TailHitProjection {
    /**
     * Static-only holder with no members; it is never instantiated.
     */
    private TailHitProjection() {}
}
