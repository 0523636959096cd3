/* Stand-in for Minecraft's MinecraftServer. */
package net.minecraft.server;

public class MinecraftServer {
}
