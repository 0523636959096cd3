/* Stand-in for Minecraft's class_8609 (ServerCommonNetworkHandler): the server end of a player's connection. */
package net.minecraft;

import net.fabricmc.fabric.impl.networking.Connection;
import net.minecraft.server.MinecraftServer;

public abstract class class_8609 {
    protected final MinecraftServer server;
    protected final Connection connection;

    protected class_8609(MinecraftServer server, Connection connection) {
        this.server = server;
        this.connection = connection;
    }

    /** Host: the in-memory connection. */
    public Connection connection() {
        return this.connection;
    }

    /** Sends a packet made by the networking API (a custom payload) to the client. */
    public void method_14364(class_2596<?> packet) {
        this.connection.sendToClient(Connection.payloadOf(packet));
    }

    public void method_52396(class_2561 reason) {
        this.connection.disconnect(reason);
    }
}
