/*
 * A class with no members; its private constructor blocks outside instantiation.
 */
package com.github.QuadaNo.moreanimation.compat.event;

public final class JadeFootEvent {
    private JadeFootEvent() {}
}
