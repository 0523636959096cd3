/*
 * Empty marker record; the bus matches it on its class alone because it carries no fields.
 */
package com.github.QuadaNo.moreanimation.platform.client;

public final class ClientPlayerNetworkEvent {
    public record LoggingOut() {
    }
}
