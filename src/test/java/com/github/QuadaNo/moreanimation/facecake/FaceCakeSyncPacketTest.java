package com.github.QuadaNo.moreanimation.facecake;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.impl.networking.Connection;
import net.fabricmc.fabric.impl.networking.PayloadTypeRegistryImpl;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.client.main.Trace;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;

/** The sync packet crosses the in-memory connection through its codec and arrives unchanged. */
class FaceCakeSyncPacketTest {
    @Test
    void syncPacketRoundTripsThroughTheConnection() throws Exception {
        if (!PayloadTypeRegistryImpl.PLAY_S2C.has(FaceCakeSyncPacket.TYPE.comp_2242())) {
            PayloadTypeRegistry.playS2C().register(FaceCakeSyncPacket.TYPE, FaceCakeSyncPacket.STREAM_CODEC);
        }
        MinecraftServer server = new MinecraftServer(Files.createTempDirectory("face-cake-world"));
        server.start();
        List<class_8710> received = new ArrayList<>();
        Connection connection = server.connect("Alex", new Connection.ClientEnd() {
            @Override
            public boolean canReceive(Connection.Phase phase, class_2960 id) {
                return true;
            }

            @Override
            public void receive(Connection c, Connection.Phase phase, class_8710 payload) {
                // Configuration queries (if any listener sends one) are answered with the same payload.
                if (phase == Connection.Phase.CONFIGURATION) c.sendToServer(payload);
                else received.add(payload);
            }

            @Override
            public void onConfigurationFinished(Connection c) {
            }

            @Override
            public void onPlay(Connection c) {
            }

            @Override
            public void onDisconnect(Connection c, class_2561 reason) {
            }
        });
        for (int i = 0; i < 5 && connection.phase() == Connection.Phase.CONFIGURATION; i++) {
            connection.handleClientInbound();
            server.tick();
        }
        FaceCakeSyncPacket sent = new FaceCakeSyncPacket(300, UUID.randomUUID(), class_2960.method_60655("minecraft", "overworld"),
                1L << 40, FaceCakeState.EATING, 5, FaceCakeSyncPacket.BITE);
        ServerPlayNetworking.send(connection.player(), sent);
        connection.handleClientInbound();
        assertEquals(List.of(sent), received);
        assertTrue(Trace.lines("S2C").contains("moreanimation:face_cake_sync " + sent));
        server.stop();
    }
}
