/*
 * An empty class whose private constructor blocks instantiation from outside.
 */
package com.github.QuadaNo.moreanimation.compat.event;

public final class KowtowEvent {
    private KowtowEvent() {}
}
