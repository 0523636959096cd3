/*
 * Record carrying the stopping server, with getServer aliasing its accessor.
 */
package com.github.QuadaNo.moreanimation.platform.event;

import net.minecraft.server.MinecraftServer;

public record ServerStoppingEvent(MinecraftServer server) {
    public MinecraftServer getServer() {
        return this.server;
    }
}
