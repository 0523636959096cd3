/* Stand-in for Fabric API's ServerPlayNetworking: play-phase receivers and sending to a player. */
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.impl.networking.Connection;
import net.minecraft.class_2596;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayNetworking {
    private ServerPlayNetworking() {
    }

    /** False when a receiver for the type was already registered. */
    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        return Connection.PLAY_RECEIVERS.putIfAbsent(type.comp_2242(), handler) == null;
    }

    /**
     * Unlike Fabric, no packet goes through the player's network handler: the in-memory connection
     * takes the payload and drops it once closed.
     */
    public static void send(class_3222 player, class_8710 payload) {
        if (player.field_13987 == null) throw new IllegalStateException("Player " + player + " has no connection");
        player.field_13987.connection().sendToClient(payload);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        MinecraftServer server();

        class_3222 player();
    }
}
