/*
 * A payload that asks the server to turn a maid's manual crying on or off. Encoding writes the
 * entity id, maid UUID, dimension id and flag in that order, and the buffer constructor reads them
 * back in the same order. handle defers to enqueueWork and applies the change only after checking
 * the sending player against the target maid.
 */
package com.github.QuadaNo.moreanimation.moodvfx;

import com.github.QuadaNo.moreanimation.compat.event.CryingEvent;
import com.github.QuadaNo.moreanimation.platform.IPayloadContext;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.util.UUID;

import net.minecraft.class_1657;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record ManualCryingPacket(int entityId, UUID maid, class_2960 dimension, boolean enabled) implements class_8710 {
    public static final class_8710.class_9154<ManualCryingPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("moreanimation", "manual_crying"));

    public static final class_9139<class_2540, ManualCryingPacket> STREAM_CODEC =
            new class_9139<class_2540, ManualCryingPacket>() {
                @Override
                public ManualCryingPacket decode(class_2540 buffer) {
                    return new ManualCryingPacket(buffer);
                }

                @Override
                public void encode(class_2540 buffer, ManualCryingPacket value) {
                    value.encode(buffer);
                }
            };

    public ManualCryingPacket(class_2540 buffer) {
        // Argument order must match encode; Java evaluates these reads left to right.
        this(buffer.method_10816(), buffer.method_10790(), buffer.method_10810(), buffer.readBoolean());
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    public void encode(class_2540 buffer) {
        buffer.method_10804(entityId);
        buffer.method_10797(maid);
        buffer.method_10812(dimension);
        buffer.method_52964(enabled);
    }

    public static void handle(ManualCryingPacket value, IPayloadContext context) {
        context.enqueueWork(() -> {
            class_1657 contextPlayer = context.player();
            // The request is dropped unless the sender is a live server player in the named
            // dimension, and the id resolves to a maid with the same UUID that is alive and not
            // removed. The sender must also own the maid and be within 16 blocks, since 256 is the
            // squared distance.
            if (!(contextPlayer instanceof class_3222 player)
                    || !player.method_5805()
                    || !player.method_51469().method_27983().method_29177().equals(value.dimension())
                    || !(player.method_51469().method_8469(value.entityId()) instanceof EntityMaid maid)
                    || !maid.method_5667().equals(value.maid())
                    || !maid.method_5805()
                    || maid.method_31481()
                    || !player.method_5667().equals(maid.method_6139())
                    || player.method_5858(maid) > 256.0D) {
                return;
            }
            CryingEvent.setManualCrying(maid, value.enabled());
        });
    }
}
