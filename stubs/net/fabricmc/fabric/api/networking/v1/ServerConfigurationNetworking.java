/* Stand-in for Fabric API's ServerConfigurationNetworking: configuration-phase receivers and packets. */
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.impl.networking.Connection;
import net.minecraft.class_2596;
import net.minecraft.class_8610;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

public final class ServerConfigurationNetworking {
    private ServerConfigurationNetworking() {
    }

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, ConfigurationPacketHandler<T> handler) {
        return Connection.CONFIGURATION_RECEIVERS.putIfAbsent(type.comp_2242(), handler) == null;
    }

    /** Whether the client announced a receiver for the type in the configuration phase. */
    public static boolean canSend(class_8610 handler, class_8710.class_9154<?> type) {
        return handler.connection().client().canReceive(Connection.Phase.CONFIGURATION, type.comp_2242());
    }

    /**
     * Unlike Fabric, which returns the game's custom payload S2C packet, this returns the stub's
     * own PayloadPacket record.
     */
    public static class_2596<?> createS2CPacket(class_8710 payload) {
        return new Connection.PayloadPacket(payload);
    }

    @FunctionalInterface
    public interface ConfigurationPacketHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        MinecraftServer server();

        class_8610 networkHandler();
    }
}
