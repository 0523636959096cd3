/*
 * Network payload that copies a maid's cake state to clients. The server builds it from a
 * FaceCakeState plus the maid's entity id, UUID and level key; STREAM_CODEC writes and reads the
 * fields in one fixed order, and handle queues delivery to the receiver set through
 * setClientReceiver. feedback holds SILENT, ATTACH, BITE or BRUSH so the client can choose its
 * effect.
 */
package com.github.QuadaNo.moreanimation.facecake;

import com.github.QuadaNo.moreanimation.platform.IPayloadContext;

import java.util.Objects;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record FaceCakeSyncPacket(
        int entityId,
        UUID maid,
        class_2960 dimension,
        long generation,
        int phase,
        int biteStage,
        int feedback) implements class_8710 {
    /**
     * Values for feedback; decode applies no range check, so any other int comes through
     * unchanged.
     */
    public static final int SILENT = 0;
    public static final int ATTACH = 1;
    public static final int BITE = 2;
    public static final int BRUSH = 3;
    public static final class_8710.class_9154<FaceCakeSyncPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655(
                    "moreanimation", "face_cake_sync"));
    public static final class_9139<class_2540, FaceCakeSyncPacket> STREAM_CODEC =
            new class_9139<>() {
                @Override
                public FaceCakeSyncPacket decode(class_2540 buffer) {
                    // Reads in exactly the order encode writes; changing the order on one side
                    // alone breaks every packet.
                    return new FaceCakeSyncPacket(buffer.method_10816(), buffer.method_10790(), buffer.method_10810(),
                            buffer.readLong(), buffer.method_10816(), buffer.method_10816(), buffer.method_10816());
                }

                @Override
                public void encode(class_2540 buffer, FaceCakeSyncPacket value) {
                    buffer.method_10804(value.entityId);
                    buffer.method_10797(value.maid);
                    buffer.method_10812(value.dimension);
                    buffer.method_52974(value.generation);
                    buffer.method_10804(value.phase);
                    buffer.method_10804(value.biteStage);
                    buffer.method_10804(value.feedback);
                }
            };
    /**
     * Until a receiver is set, packets are ignored; volatile makes a receiver set on one thread
     * visible to the thread running the queued work.
     */
    private static volatile Consumer<FaceCakeSyncPacket> clientReceiver = packet -> {
    };

    public static void setClientReceiver(Consumer<FaceCakeSyncPacket> receiver) {
        // A null receiver is rejected with an exception.
        clientReceiver = Objects.requireNonNull(receiver);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    public static void handle(FaceCakeSyncPacket value, IPayloadContext context) {
        // The receiver runs later through enqueueWork, not directly on the calling thread.
        context.enqueueWork(() -> clientReceiver.accept(value));
    }
}
