/*
 * Carries one maid's mood visual state from the server to the client: a header for the primary
 * effect, plus up to six layers with one effect each. Every way of building the packet, decoding
 * included, goes through the compact constructor's checks, so a malformed buffer throws
 * IllegalArgumentException instead of yielding a packet. STREAM_CODEC pairs the buffer constructor
 * with encode, and the two must keep the same field order. handle passes the decoded value to
 * MoodVisualClient through the context's work queue.
 */
package com.github.QuadaNo.moreanimation.moodvfx;

import com.github.QuadaNo.moreanimation.moodvfx.client.MoodVisualClient;
import com.github.QuadaNo.moreanimation.platform.IPayloadContext;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record MoodVisualPacket(
        int entityId, UUID maid, class_2960 dimension,
        MoodVisualState.Effect effect, MoodVisualState.Reason reason,
        long startServerTick, int duration, long generation,
        int questionCount, boolean sosad, boolean tears,
        List<MoodVisualState.Snapshot> layers) implements class_8710 {
    /**
     * Upper bound on layers, used by readLayers and the compact constructor;
     * MoodVisualState.snapshots also sizes its list with it.
     */
    public static final int MAX_LAYERS = 6;
    public static final class_8710.class_9154<MoodVisualPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("moreanimation", "mood_visual"));
    /**
     * Decoding delegates to the buffer constructor and encoding to encode, so those two alone
     * define the wire layout.
     */
    public static final class_9139<class_2540, MoodVisualPacket> STREAM_CODEC =
            new class_9139<>() {
                public MoodVisualPacket decode(class_2540 buffer) {return new MoodVisualPacket(buffer);}

                public void encode(class_2540 buffer, MoodVisualPacket value) {value.encode(buffer);}
            };

    /**
     * Header rules: QUESTION needs questionCount 1 or 2, every other effect needs 0, NONE must
     * have duration 0, and the reason must be one validReason allows for the effect. The test
     * startServerTick > Long.MAX_VALUE - duration keeps start + duration from overflowing; with
     * duration 40, any start above Long.MAX_VALUE - 40 is rejected.
     */
    public MoodVisualPacket {
        if (maid == null || dimension == null || generation < 0L || effect == null
                || reason == null || startServerTick < 0L || duration < 0
                || startServerTick > Long.MAX_VALUE - duration
                || questionCount < 0 || questionCount > 2 || !validReason(effect, reason)
                || effect == MoodVisualState.Effect.QUESTION && questionCount == 0
                || effect != MoodVisualState.Effect.QUESTION && questionCount != 0
                || effect == MoodVisualState.Effect.NONE && duration != 0) {
            throw new IllegalArgumentException("情绪效果头信息无效");
        }
        if (layers == null || layers.size() > MAX_LAYERS) {
            throw new IllegalArgumentException("情绪效果层数量无效");
        }
        // A layer's effect may appear only once. EnumSet.add returns false on a repeat, and that
        // rejects the whole packet.
        EnumSet<MoodVisualState.Effect> seenEffects = EnumSet.noneOf(MoodVisualState.Effect.class);
        for (MoodVisualState.Snapshot layer : layers) {
            if (!validLayer(layer) || !seenEffects.add(layer.effect())) {
                throw new IllegalArgumentException("情绪效果层无效或重复");
            }
        }
        // Swaps the caller's list for an unmodifiable copy, so later edits to that list cannot
        // change the packet.
        layers = List.copyOf(layers);
    }

    /**
     * Builds a packet from header fields alone. NONE gets no layers; any other effect gets one
     * layer that mirrors the header, with fadeStartTick -1 meaning no fade.
     */
    public MoodVisualPacket(int entityId, UUID maid, class_2960 dimension,
            MoodVisualState.Effect effect, MoodVisualState.Reason reason, long startServerTick,
            int duration, long generation, int questionCount, boolean sosad, boolean tears) {
        this(entityId, maid, dimension, effect, reason, startServerTick, duration, generation,
                questionCount, sosad, tears, effect == MoodVisualState.Effect.NONE ? List.of()
                : List.of(new MoodVisualState.Snapshot(effect, reason, startServerTick, duration,
                        questionCount, -1L)));
    }

    /**
     * Java evaluates these arguments left to right, so the reads happen in the order encode
     * writes, with the layers read last after the two booleans.
     */
    public MoodVisualPacket(class_2540 buffer) {
        this(buffer.method_10816(), buffer.method_10790(), buffer.method_10810(),
                buffer.method_10818(MoodVisualState.Effect.class),
                buffer.method_10818(MoodVisualState.Reason.class), buffer.readLong(),
                buffer.method_10816(), buffer.readLong(), buffer.method_10816(),
                buffer.readBoolean(), buffer.readBoolean(), readLayers(buffer));
    }

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    private static List<MoodVisualState.Snapshot> readLayers(class_2540 buffer) {
        // The count is bounded before the list is allocated, so a corrupt count cannot size a
        // large list; the compact constructor then checks each layer.
        int count = buffer.method_10816();
        if (count < 0 || count > MAX_LAYERS) throw new IllegalArgumentException("情绪效果层数量超限");
        List<MoodVisualState.Snapshot> layers = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            layers.add(new MoodVisualState.Snapshot(buffer.method_10818(MoodVisualState.Effect.class),
                    buffer.method_10818(MoodVisualState.Reason.class), buffer.readLong(),
                    buffer.method_10816(), buffer.method_10816(), buffer.readLong()));
        }
        return layers;
    }

    /**
     * A layer is never NONE and follows the header's reason, tick, overflow and questionCount
     * rules. fadeStartTick is either -1 or a tick inside the layer's lifetime, which needs a
     * nonzero duration: with start 100 and duration 40, fades from 100 to 139 pass and 140 fails.
     */
    private static boolean validLayer(MoodVisualState.Snapshot layer) {
        if (layer == null || layer.effect() == null
                || layer.effect() == MoodVisualState.Effect.NONE || layer.reason() == null
                || !validReason(layer.effect(), layer.reason()) || layer.startServerTick() < 0L
                || layer.duration() < 0 || layer.startServerTick() > Long.MAX_VALUE - layer.duration()
                || layer.questionCount() < 0 || layer.questionCount() > 2
                || layer.effect() == MoodVisualState.Effect.QUESTION && layer.questionCount() == 0
                || layer.effect() != MoodVisualState.Effect.QUESTION && layer.questionCount() != 0) {
            return false;
        }
        return layer.fadeStartTick() == -1L || layer.duration() > 0
                && layer.fadeStartTick() >= layer.startServerTick()
                && layer.fadeStartTick() < layer.startServerTick() + layer.duration();
    }

    /**
     * Lists the reasons allowed for each effect. The switch covers every Effect constant, and
     * MANUAL is accepted for every effect except NONE.
     */
    private static boolean validReason(MoodVisualState.Effect effect, MoodVisualState.Reason reason) {
        return switch (effect) {
            case NONE -> reason == MoodVisualState.Reason.NONE;
            case SAD_RAIN_CLOUD -> reason == MoodVisualState.Reason.SAD_REQUIRED
                    || reason == MoodVisualState.Reason.MANUAL;
            case SUNNY_RAINBOW -> reason == MoodVisualState.Reason.CLEAR_AFTER_SAD
                    || reason == MoodVisualState.Reason.RANDOM_IDLE
                    || reason == MoodVisualState.Reason.MANUAL
                    || reason == MoodVisualState.Reason.WAKE_DAILY
                    || reason == MoodVisualState.Reason.MAID_EAT
                    || reason == MoodVisualState.Reason.HEAD_PAT
                    || reason == MoodVisualState.Reason.AUTO_BLANKET;
            case QUESTION -> reason == MoodVisualState.Reason.RANDOM_IDLE
                    || reason == MoodVisualState.Reason.MANUAL
                    || reason == MoodVisualState.Reason.OWNER_BLACKLIST
                    || reason == MoodVisualState.Reason.HAND_PUSH
                    || reason == MoodVisualState.Reason.OWNER_FINISHED_EATING;
            case EXCLAMATION -> reason == MoodVisualState.Reason.MANUAL
                    || reason == MoodVisualState.Reason.OWNER_CAKE
                    || reason == MoodVisualState.Reason.MANUAL_BLANKET
                    || reason == MoodVisualState.Reason.OWNER_FINISHED_EATING
                    || reason == MoodVisualState.Reason.EXPRESSION_STARTED;
            case ANGER -> reason == MoodVisualState.Reason.MANUAL
                    || reason == MoodVisualState.Reason.EXPRESSION_STARTED
                    || reason == MoodVisualState.Reason.VERYANGRY_EXPRESSION
                    || reason == MoodVisualState.Reason.OWNER_ATTACK_COUNTER;
            case SPEECHLESS -> reason == MoodVisualState.Reason.MANUAL
                    || reason == MoodVisualState.Reason.EXPRESSION_STARTED
                    || reason == MoodVisualState.Reason.WUYU_EXPRESSION;
        };
    }

    /**
     * Writes the header in declaration order, then the layer count and six fields per layer; any
     * change here must be mirrored in the buffer constructor and in readLayers.
     */
    public void encode(class_2540 buffer) {
        buffer.method_10804(entityId);
        buffer.method_10797(maid);
        buffer.method_10812(dimension);
        buffer.method_10817(effect);
        buffer.method_10817(reason);
        buffer.method_52974(startServerTick);
        buffer.method_10804(duration);
        buffer.method_52974(generation);
        buffer.method_10804(questionCount);
        buffer.method_52964(sosad);
        buffer.method_52964(tears);
        buffer.method_10804(layers.size());
        for (MoodVisualState.Snapshot layer : layers) {
            buffer.method_10817(layer.effect());
            buffer.method_10817(layer.reason());
            buffer.method_52974(layer.startServerTick());
            buffer.method_10804(layer.duration());
            buffer.method_10804(layer.questionCount());
            buffer.method_52974(layer.fadeStartTick());
        }
    }

    /**
     * Defers the client update to work queued on the context instead of applying it inside the
     * handler call.
     */
    public static void handle(MoodVisualPacket value, IPayloadContext context) {
        context.enqueueWork(() -> MoodVisualClient.accept(value));
    }
}
