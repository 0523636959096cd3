/* Stand-in for Fabric API's ClientPlayNetworking: play-phase receivers on the client and sending to the server. */
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.impl.client.networking.ClientNetworkingImpl;
import net.minecraft.class_310;
import net.minecraft.class_746;
import net.minecraft.class_8710;

public final class ClientPlayNetworking {
    private ClientPlayNetworking() {
    }

    /** False when a receiver for the type was already registered. */
    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        return ClientNetworkingImpl.PLAY_RECEIVERS.putIfAbsent(type.comp_2242(), handler) == null;
    }

    public static void send(class_8710 payload) {
        ClientNetworkingImpl.connection("play").sendToServer(payload);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        class_310 client();

        class_746 player();
    }
}
