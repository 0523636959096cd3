/*
 * Empty Post record whose class alone identifies the event to the bus.
 */
package com.github.QuadaNo.moreanimation.platform.event;

public final class ServerTickEvent {
    public record Post() {
    }
}
