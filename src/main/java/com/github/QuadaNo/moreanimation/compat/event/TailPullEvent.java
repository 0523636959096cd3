/*
 * An empty final type whose private constructor allows no outside instances.
 */
package com.github.QuadaNo.moreanimation.compat.event;

public final class TailPullEvent {
    private TailPullEvent() {}
}
