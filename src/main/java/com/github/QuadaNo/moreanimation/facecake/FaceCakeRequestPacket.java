/*
 * A network payload that carries one entity id, registered under
 * "moreanimation:face_cake_request". STREAM_CODEC writes the id into a class_2540 and reads it
 * back. handle defers the work through the platform context and passes the id to
 * FaceCakeServer.request, but only for class_3222 players.
 */
package com.github.QuadaNo.moreanimation.facecake;

import com.github.QuadaNo.moreanimation.platform.IPayloadContext;

import net.minecraft.class_1657;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record FaceCakeRequestPacket(int entityId) implements class_8710 {
    public static final class_8710.class_9154<FaceCakeRequestPacket> TYPE = new class_8710.class_9154<>(
            class_2960.method_60655("moreanimation", "face_cake_request"));
    /**
     * Decode must read exactly what encode writes. Both use the same single integer form, so
     * changing one side alone breaks every packet.
     */
    public static final class_9139<class_2540, FaceCakeRequestPacket> STREAM_CODEC = new class_9139<>() {
        @Override
        public FaceCakeRequestPacket decode(class_2540 buffer) {
            return new FaceCakeRequestPacket(buffer.method_10816());
        }

        @Override
        public void encode(class_2540 buffer, FaceCakeRequestPacket value) {
            buffer.method_10804(value.entityId());
        }
    };

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    public static void handle(FaceCakeRequestPacket value, IPayloadContext context) {
        // The request runs inside enqueueWork, at the point the context runs queued work, rather
        // than directly inside handle.
        context.enqueueWork(() -> {
            class_1657 contextPlayer = context.player();
            // If the context player is not a class_3222, the packet is dropped without any reply.
            if (contextPlayer instanceof class_3222 player) {
                FaceCakeServer.request(player, value.entityId());
            }
        });
    }
}
