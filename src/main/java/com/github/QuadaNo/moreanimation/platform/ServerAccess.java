/*
 * Holds the running server from SERVER_STARTING until SERVER_STOPPED; get returns null before
 * init's first start event and after stop.
 */
package com.github.QuadaNo.moreanimation.platform;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.server.MinecraftServer;

public final class ServerAccess {
    private static MinecraftServer server;

    public static void init() {
        ServerLifecycleEvents.SERVER_STARTING.register(value -> server = value);
        ServerLifecycleEvents.SERVER_STOPPED.register(value -> server = null);
    }

    public static MinecraftServer get() {
        return server;
    }
}
