/*
 * Holds a mutable static reference to the server, read through getCurrentServer; it is null until
 * current is assigned.
 */
package com.github.QuadaNo.moreanimation.platform;

import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleHooks {
    public static MinecraftServer current;

    public static MinecraftServer getCurrentServer() {
        return current;
    }
}
