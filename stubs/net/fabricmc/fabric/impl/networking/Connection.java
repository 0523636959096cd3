/*
 * Part of the stand-in Fabric API networking (no single Fabric counterpart): the in-memory
 * connection between the integrated server and one client, in the configuration and play phases.
 *
 * API for the client side (ClientPlayNetworking / ClientConfigurationNetworking):
 *   - MinecraftServer.connect(name, clientEnd) opens a connection and starts the configuration
 *     phase; the client end implements Connection.ClientEnd (receivers it can handle, delivery,
 *     end of configuration, play start, disconnect).
 *   - sendToServer(payload): C2S in the current phase; encoded with the codec registered for its
 *     type (PayloadTypeRegistry), logged as Trace "C2S", decoded and queued for the server.
 *   - handleClientInbound(): call at the start of each client tick; hands every S2C payload queued
 *     before the call to ClientEnd.receive with the phase it was sent in.
 *   - disconnect(reason), isOpen(), phase(), player() (the server player, once in play).
 * The server side sends with sendToClient (Trace "S2C") and handles its inbound queue at the
 * start of each server tick (MinecraftServer.tick).
 */
package net.fabricmc.fabric.impl.networking;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

import io.netty.buffer.Unpooled;

import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerConfigurationConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerConfigurationNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_2596;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_8610;
import net.minecraft.class_8710;
import net.minecraft.class_9139;
import net.minecraft.client.main.Trace;
import net.minecraft.server.MinecraftServer;

public final class Connection {
    public enum Phase { CONFIGURATION, PLAY }

    /** The client end of a connection. */
    public interface ClientEnd {
        /** Whether the client has a receiver for the payload id in the phase (what it announces to the server). */
        boolean canReceive(Phase phase, class_2960 id);

        void receive(Connection connection, Phase phase, class_8710 payload);

        /** The server finished its configuration tasks (still in the configuration phase); the client may still disconnect here. */
        void onConfigurationFinished(Connection connection);

        /** Configuration finished; player() is the new server player. */
        void onPlay(Connection connection);

        void onDisconnect(Connection connection, class_2561 reason);
    }

    /** Server receivers registered through ServerPlayNetworking / ServerConfigurationNetworking. */
    public static final Map<class_2960, ServerPlayNetworking.PlayPayloadHandler<?>> PLAY_RECEIVERS = new HashMap<>();
    public static final Map<class_2960, ServerConfigurationNetworking.ConfigurationPacketHandler<?>> CONFIGURATION_RECEIVERS = new HashMap<>();

    private record Queued(Phase phase, class_8710 payload) {
    }

    /** A custom payload packet, as made by createS2CPacket / createC2SPacket. */
    public record PayloadPacket(class_8710 payload) implements class_2596<Object> {
    }

    private final MinecraftServer server;
    private final ClientEnd client;
    private final String name;
    private final Queue<Queued> toServer = new ArrayDeque<>();
    private final Queue<Queued> toClient = new ArrayDeque<>();
    private Phase phase = Phase.CONFIGURATION;
    private boolean open = true;
    private class_8610 configurationHandler;
    private class_3244 playHandler;

    public Connection(MinecraftServer server, ClientEnd client, String name) {
        this.server = server;
        this.client = client;
        this.name = name;
    }

    public static class_8710 payloadOf(class_2596<?> packet) {
        if (packet instanceof PayloadPacket p) return p.payload();
        throw new IllegalArgumentException("Not a custom payload packet: " + packet);
    }

    public String name() {
        return this.name;
    }

    public Phase phase() {
        return this.phase;
    }

    public boolean isOpen() {
        return this.open;
    }

    public ClientEnd client() {
        return this.client;
    }

    public class_3222 player() {
        return this.playHandler == null ? null : this.playHandler.field_14140;
    }

    /** Server -> client. */
    public void sendToClient(class_8710 payload) {
        if (!this.open) return;
        class_8710 decoded = transmit("S2C", this.phase == Phase.PLAY ? PayloadTypeRegistryImpl.PLAY_S2C : PayloadTypeRegistryImpl.CONFIGURATION_S2C, payload);
        this.toClient.add(new Queued(this.phase, decoded));
    }

    /** Client -> server. */
    public void sendToServer(class_8710 payload) {
        if (!this.open) return;
        class_8710 decoded = transmit("C2S", this.phase == Phase.PLAY ? PayloadTypeRegistryImpl.PLAY_C2S : PayloadTypeRegistryImpl.CONFIGURATION_C2S, payload);
        this.toServer.add(new Queued(this.phase, decoded));
    }

    @SuppressWarnings("unchecked")
    private static class_8710 transmit(String direction, PayloadTypeRegistryImpl registry, class_8710 payload) {
        class_2960 id = payload.method_56479().comp_2242();
        class_9139<class_2540, class_8710> codec = (class_9139<class_2540, class_8710>) registry.codec(id);
        if (codec == null) throw new IllegalArgumentException("Payload type " + id + " is not registered for " + registry);
        class_2540 buffer = new class_2540(Unpooled.buffer());
        codec.encode(buffer, payload);
        class_8710 decoded = codec.decode(buffer);
        if (buffer.isReadable()) throw new IllegalStateException("Payload " + id + " left " + buffer.readableBytes() + " bytes unread");
        Trace.log(direction, id + " " + text(decoded));
        return decoded;
    }

    /** The payload's text; a record's array components are spelled out (its own toString prints their identity). */
    private static String text(class_8710 payload) {
        java.lang.reflect.RecordComponent[] components = payload.getClass().getRecordComponents();
        if (components == null || java.util.Arrays.stream(components).noneMatch(c -> c.getType().isArray())) return payload.toString();
        java.util.StringJoiner text = new java.util.StringJoiner(", ", payload.getClass().getSimpleName() + "[", "]");
        try {
            for (java.lang.reflect.RecordComponent c : components) {
                String value = java.util.Arrays.deepToString(new Object[]{c.getAccessor().invoke(payload)});
                text.add(c.getName() + "=" + value.substring(1, value.length() - 1));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return text.toString();
    }

    /** Client tick: delivers the S2C payloads queued before this call. */
    public void handleClientInbound() {
        for (int n = this.toClient.size(); n > 0 && this.open; n--) {
            Queued q = this.toClient.poll();
            this.client.receive(this, q.phase(), q.payload());
        }
    }

    /** Server tick: hands the C2S payloads queued before this call to the server receivers. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void handleServerInbound() {
        for (int n = this.toServer.size(); n > 0 && this.open; n--) {
            Queued q = this.toServer.poll();
            class_2960 id = q.payload().method_56479().comp_2242();
            if (q.phase() == Phase.CONFIGURATION) {
                ServerConfigurationNetworking.ConfigurationPacketHandler handler = CONFIGURATION_RECEIVERS.get(id);
                if (handler != null) handler.receive(q.payload(), new ConfigurationContext());
            } else {
                ServerPlayNetworking.PlayPayloadHandler handler = PLAY_RECEIVERS.get(id);
                if (handler != null && this.player() != null) handler.receive(q.payload(), new PlayContext());
            }
        }
    }

    /** Host: starts configuration (CONFIGURE event, then the tasks). */
    public void startConfiguration() {
        this.configurationHandler = new class_8610(this.server, this);
        ServerConfigurationConnectionEvents.CONFIGURE.invoker().onSendConfiguration(this.configurationHandler, this.server);
        this.configurationHandler.pollTask();
    }

    /** Called when the last configuration task is done: the player is created in the overworld and joins. */
    public void finishConfiguration() {
        if (this.phase == Phase.PLAY || !this.open) return;
        this.client.onConfigurationFinished(this);
        if (!this.open) return;
        this.phase = Phase.PLAY;
        class_3222 player = this.server.createPlayer(this.name);
        this.playHandler = new class_3244(this.server, this, player);
        ServerPlayConnectionEvents.INIT.invoker().onPlayInit(this.playHandler, this.server);
        this.server.addPlayer(player);
        this.client.onPlay(this);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(this.playHandler, this.serverSender(), this.server);
    }

    public void disconnect(class_2561 reason) {
        if (!this.open) return;
        this.open = false;
        Trace.log("disconnect", this.name + ": " + reason.getString());
        if (this.phase == Phase.CONFIGURATION) {
            ServerConfigurationConnectionEvents.DISCONNECT.invoker().onConfigureDisconnect(this.configurationHandler, this.server);
        } else {
            ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(this.playHandler, this.server);
            this.server.removePlayer(this.player());
        }
        this.server.connections().remove(this);
        this.client.onDisconnect(this, reason);
    }

    /** The server's sender to this client. */
    public PacketSender serverSender() {
        return new PacketSender() {
            @Override
            public class_2596<?> createPacket(class_8710 payload) {
                return new PayloadPacket(payload);
            }

            @Override
            public void sendPacket(class_2596<?> packet) {
                Connection.this.sendToClient(payloadOf(packet));
            }

            @Override
            public void disconnect(class_2561 reason) {
                Connection.this.disconnect(reason);
            }
        };
    }

    private final class ConfigurationContext implements ServerConfigurationNetworking.Context {
        @Override
        public MinecraftServer server() {
            return Connection.this.server;
        }

        @Override
        public class_8610 networkHandler() {
            return Connection.this.configurationHandler;
        }
    }

    private final class PlayContext implements ServerPlayNetworking.Context {
        @Override
        public MinecraftServer server() {
            return Connection.this.server;
        }

        @Override
        public class_3222 player() {
            return Connection.this.player();
        }
    }
}
