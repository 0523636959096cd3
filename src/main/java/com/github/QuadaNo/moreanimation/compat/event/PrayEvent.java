/*
 * An empty holder type; its private constructor blocks instances from outside.
 */
package com.github.QuadaNo.moreanimation.compat.event;

public final class PrayEvent {
    private PrayEvent() {}
}
