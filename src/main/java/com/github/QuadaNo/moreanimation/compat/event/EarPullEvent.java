/*
 * An empty class whose private constructor blocks any instantiation from outside.
 */
package com.github.QuadaNo.moreanimation.compat.event;

public final class EarPullEvent {
    private EarPullEvent() {}
}
