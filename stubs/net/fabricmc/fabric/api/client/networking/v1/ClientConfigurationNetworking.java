/* Stand-in for Fabric API's ClientConfigurationNetworking: configuration-phase receivers on the client. */
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.impl.client.networking.ClientNetworkingImpl;
import net.minecraft.class_310;
import net.minecraft.class_8674;
import net.minecraft.class_8710;

public final class ClientConfigurationNetworking {
    private ClientConfigurationNetworking() {
    }

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, ConfigurationPayloadHandler<T> handler) {
        // Fabric API throws unless the payload type was registered first; this stub accepts any
        // type.
        return ClientNetworkingImpl.CONFIGURATION_RECEIVERS.putIfAbsent(type.comp_2242(), handler) == null;
    }

    /** The sender of the connection being configured. */
    public static PacketSender getSender() {
        return ClientNetworkingImpl.sender(ClientNetworkingImpl.connection("configuration"));
    }

    @FunctionalInterface
    public interface ConfigurationPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        class_8674 networkHandler();

        PacketSender responseSender();
    }
}
