/*
 * Runs a configuration-phase version handshake. When the server's version payload arrives, the
 * client disconnects on a mismatch, or else marks the connection verified and echoes its own
 * version. When configuration completes, an unverified connection is dropped, and the mark is
 * cleared at completion or on disconnect.
 */
package com.github.QuadaNo.moreanimation.client;

import com.github.QuadaNo.moreanimation.platform.ProtocolHandshake;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.client.networking.v1.ClientConfigurationConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientConfigurationNetworking;
import net.minecraft.class_8674;

public final class ClientProtocolHandshake {
    private static final Set<class_8674> VERIFIED = ConcurrentHashMap.newKeySet();

    public static void register() {
        ClientConfigurationNetworking.registerGlobalReceiver(ProtocolHandshake.Version.TYPE, (payload, context) -> {
            // Comparison is by exact string equality with ProtocolHandshake.VERSION; the mismatch
            // message is built from the server's string.
            if (!ProtocolHandshake.VERSION.equals(payload.version())) {
                context.responseSender().disconnect(ProtocolHandshake.mismatch(payload.version()));
                return;
            }
            VERIFIED.add(context.networkHandler());
            context.responseSender().sendPacket(new ProtocolHandshake.Version(ProtocolHandshake.VERSION));
        });
        ClientConfigurationConnectionEvents.COMPLETE.register((handler, client) -> {
            // remove returns false when no matching version payload arrived, which also covers a
            // server that never sent one, and that connection is dropped with the fixed 缺失或旧版
            // label.
            if (!VERIFIED.remove(handler)) {
                ClientConfigurationNetworking.getSender()
                        .disconnect(ProtocolHandshake.mismatch("缺失或旧版"));
            }
        });
        ClientConfigurationConnectionEvents.DISCONNECT.register((handler, client) -> VERIFIED.remove(handler));
    }

    private ClientProtocolHandshake() {
    }
}
