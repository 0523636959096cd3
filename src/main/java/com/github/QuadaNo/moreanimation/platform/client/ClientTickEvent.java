/*
 * Empty Post record whose class alone identifies the event to the bus.
 */
package com.github.QuadaNo.moreanimation.platform.client;

public final class ClientTickEvent {
    public record Post() {
    }
}
