/*
 * Priorities whose ordinals set EventBus dispatch order: HIGHEST is 0 and runs first, and LOWEST
 * is 4.
 */
package com.github.QuadaNo.moreanimation.platform.event;

public enum EventPriority {
    HIGHEST,
    HIGH,
    NORMAL,
    LOW,
    LOWEST
}
