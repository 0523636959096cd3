/* Part of the stand-in Fabric API client networking: the client end of the in-memory connection and its receivers. */
package net.fabricmc.fabric.impl.client.networking;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientConfigurationConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientConfigurationNetworking;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.impl.networking.Connection;
import net.minecraft.class_2561;
import net.minecraft.class_2596;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_746;
import net.minecraft.class_8674;
import net.minecraft.class_8710;

public final class ClientNetworkingImpl implements Connection.ClientEnd {
    public static final Map<class_2960, ClientPlayNetworking.PlayPayloadHandler<?>> PLAY_RECEIVERS = new HashMap<>();
    public static final Map<class_2960, ClientConfigurationNetworking.ConfigurationPayloadHandler<?>> CONFIGURATION_RECEIVERS = new HashMap<>();
    private static Connection current;
    private final class_310 client;
    private class_8674 configurationHandler;

    public ClientNetworkingImpl(class_310 client) {
        this.client = client;
    }

    /** The open connection in the named phase ("play" or "configuration"). */
    public static Connection connection(String phase) {
        Connection.Phase wanted = phase.equals("play") ? Connection.Phase.PLAY : Connection.Phase.CONFIGURATION;
        if (current == null || !current.isOpen() || current.phase() != wanted) {
            throw new IllegalStateException("Cannot send packets when not in the " + phase + " phase!");
        }
        return current;
    }

    /** The client's sender on a connection. */
    public static PacketSender sender(Connection connection) {
        return new PacketSender() {
            @Override
            public class_2596<?> createPacket(class_8710 payload) {
                return new Connection.PayloadPacket(payload);
            }

            @Override
            public void sendPacket(class_2596<?> packet) {
                connection.sendToServer(Connection.payloadOf(packet));
            }

            @Override
            public void disconnect(class_2561 reason) {
                connection.disconnect(reason);
            }
        };
    }

    @Override
    public boolean canReceive(Connection.Phase phase, class_2960 id) {
        return (phase == Connection.Phase.PLAY ? PLAY_RECEIVERS : CONFIGURATION_RECEIVERS).containsKey(id);
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void receive(Connection connection, Connection.Phase phase, class_8710 payload) {
        current = connection;
        class_2960 id = payload.method_56479().comp_2242();
        if (phase == Connection.Phase.CONFIGURATION) {
            // Unlike Fabric, which gives configuration receivers the game's own configuration
            // handler, this stub makes one handler object the first time it is needed and reuses
            // it for all later configuration payloads and events.
            if (configurationHandler == null) configurationHandler = new class_8674();
            ClientConfigurationNetworking.ConfigurationPayloadHandler handler = CONFIGURATION_RECEIVERS.get(id);
            class_8674 networkHandler = configurationHandler;
            if (handler != null) handler.receive(payload, new ClientConfigurationNetworking.Context() {
                @Override
                public class_8674 networkHandler() {
                    return networkHandler;
                }

                @Override
                public PacketSender responseSender() {
                    return sender(connection);
                }
            });
        } else {
            ClientPlayNetworking.PlayPayloadHandler handler = PLAY_RECEIVERS.get(id);
            if (handler != null) handler.receive(payload, new ClientPlayNetworking.Context() {
                @Override
                public class_310 client() {
                    return client;
                }

                @Override
                public class_746 player() {
                    return client.field_1724;
                }
            });
        }
    }

    @Override
    public void onConfigurationFinished(Connection connection) {
        current = connection;
        if (configurationHandler == null) configurationHandler = new class_8674();
        ClientConfigurationConnectionEvents.COMPLETE.invoker().onConfigurationComplete(configurationHandler, client);
    }

    @Override
    public void onPlay(Connection connection) {
        current = connection;
        client.joinWorld(connection);
    }

    @Override
    public void onDisconnect(Connection connection, class_2561 reason) {
        if (connection.phase() == Connection.Phase.CONFIGURATION) {
            ClientConfigurationConnectionEvents.DISCONNECT.invoker().onConfigurationDisconnect(
                    configurationHandler == null ? new class_8674() : configurationHandler, client);
        } else {
            class_634 handler = client.method_1562();
            ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(handler, client);
        }
        client.leaveWorld();
        if (current == connection) current = null;
    }
}
