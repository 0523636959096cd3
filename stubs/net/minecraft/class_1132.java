/* Stand-in for Minecraft's class_1132 (IntegratedServer): the server of a single-player world, run by the client. */
package net.minecraft;

import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;

public class class_1132 extends MinecraftServer {
    public class_1132(Path worldDir) {
        super(worldDir);
    }
}
