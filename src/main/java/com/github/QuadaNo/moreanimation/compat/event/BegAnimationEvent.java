/*
 * A class with no members; its private constructor blocks instantiation from outside.
 */
package com.github.QuadaNo.moreanimation.compat.event;

public final class BegAnimationEvent {
    private BegAnimationEvent() {}
}
