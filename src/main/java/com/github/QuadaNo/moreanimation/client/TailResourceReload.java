package com.github.QuadaNo.moreanimation.client;

/** Resource reloads of the tail interaction: no tail joints are kept, so none are dropped. */
public final class TailResourceReload {
    /**
     * Holds nothing, so a resource reload needs no handling here.
     */
    private TailResourceReload() {}
}
