/* Stand-in for Minecraft's class_3244 (ServerPlayNetworkHandler): the play-phase server end of a player's connection. */
package net.minecraft;

import net.fabricmc.fabric.impl.networking.Connection;
import net.minecraft.server.MinecraftServer;

public class class_3244 extends class_8609 {
    public class_3222 field_14140;

    public class_3244(MinecraftServer server, Connection connection, class_3222 player) {
        super(server, connection);
        this.field_14140 = player;
        player.field_13987 = this;
    }
}
