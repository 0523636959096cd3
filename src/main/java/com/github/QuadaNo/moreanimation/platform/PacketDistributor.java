package com.github.QuadaNo.moreanimation.platform;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

/**
 * Packet sending helpers backed by Fabric networking. {@link #sendToServer} is
 * client-only.
 */
public final class PacketDistributor {

    /** Sends the payload to every connected player on the server. */
    public static void sendToAllPlayers(class_8710 payload) {
        // Needs a running server; getCurrentServer returns null outside
        // SERVER_STARTING..SERVER_STOPPED.
        for (class_3222 player : ServerLifecycleHooks.getCurrentServer().method_3760().method_14571()) {
            sendToPlayer(player, payload);
        }
    }

    /** Sends the payload to every player currently in the given dimension. */
    public static void sendToPlayersInDimension(class_3218 level, class_8710 payload) {
        for (class_3222 player : level.method_18456()) {
            sendToPlayer(player, payload);
        }
    }

    /** Sends the payload from the client to the server. Client-only. */
    public static void sendToServer(class_8710 payload) {
        ClientSender.send(payload);
    }

    /** Sends the payload to a single player. */
    public static void sendToPlayer(class_3222 player, class_8710 payload) {
        ServerPlayNetworking.send(player, payload);
    }

    /** Sends the payload to every player tracking the given entity. */
    public static void sendToPlayersTrackingEntity(class_1297 entity, class_8710 payload) {
        // PlayerLookup.tracking does not include the entity itself when it is a player; the next
        // method adds it.
        for (class_3222 player : PlayerLookup.tracking(entity)) {
            sendToPlayer(player, payload);
        }
    }

    /** Sends the payload to every player tracking the entity, plus the entity itself if a player. */
    public static void sendToPlayersTrackingEntityAndSelf(class_1297 entity, class_8710 payload) {
        sendToPlayersTrackingEntity(entity, payload);
        if (entity instanceof class_3222 self) {
            sendToPlayer(self, payload);
        }
    }

    /**
     * Keeps the client-only {@code ClientPlayNetworking} call in its own
     * client-only class.
     */
    @Environment(EnvType.CLIENT)
    private static final class ClientSender {
        /**
         * Loaded only on the client, so dedicated servers never resolve ClientPlayNetworking.
         */
        static void send(class_8710 payload) {
            ClientPlayNetworking.send(payload);
        }
    }
}
