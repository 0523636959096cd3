/*
 * Connects the shared MoreAnimationNetwork message table to Fabric's client networking, receiving
 * clientbound messages and sending the rest. init must run before any clientbound packet arrives;
 * until it does, no receiver exists for those ids.
 */
package com.github.QuadaNo.moreanimation.client;

import com.github.QuadaNo.moreanimation.compat.network.MoreAnimationNetwork;
import com.github.QuadaNo.moreanimation.platform.PacketContext;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

/** Fabric client-side packet route table. */
public final class ClientPacketTransport {
    public static void init() {
        for (MoreAnimationNetwork.Message<?> message : MoreAnimationNetwork.messages()) {
            // Serverbound messages are skipped here, because only clientbound ones can reach the
            // client.
            if (message.clientbound()) register(message);
        }
    }

    private static <T> void register(MoreAnimationNetwork.Message<T> message) {
        ClientPlayNetworking.registerGlobalReceiver(message.id(), (client, handler, buf, sender) -> {
            // Decoding happens inside the receiver callback, where the buffer is supplied.
            T packet = message.decoder().apply(buf);
            // One context is built per packet and handed to the handler through a supplier that
            // always returns it.
            PacketContext context = new PacketContext(null, client);
            message.handler().accept(packet, () -> context);
        });
    }

    public static void send(Object packet) {
        MoreAnimationNetwork.Message<Object> message = MoreAnimationNetwork.message(packet);
        // Only messages not marked clientbound may leave the client, so asking to send a
        // clientbound one fails immediately.
        if (message.clientbound()) throw new IllegalArgumentException("Wrong packet direction");
        ClientPlayNetworking.send(message.id(), MoreAnimationNetwork.encode(packet));
    }
}
