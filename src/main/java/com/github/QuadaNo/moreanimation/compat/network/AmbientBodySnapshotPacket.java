/*
 * Carries a timed ambient body animation for one maid from server to client. The buffer
 * constructor reads the fields in the same order that encode writes them, so any change to the
 * fields must be made in both. handle runs only for the clientbound flow and defers the work to
 * the client thread. There, Client.apply checks the packet against the current world before
 * starting the animation through MaidAnimationData.
 */
package com.github.QuadaNo.moreanimation.compat.network;

import com.github.QuadaNo.moreanimation.compat.animation.MaidAnimationData;
import com.github.QuadaNo.moreanimation.compat.event.MaidAmbientReactionEvent;
import com.github.QuadaNo.moreanimation.platform.IPayloadContext;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.util.UUID;

import net.minecraft.class_2540;
import net.minecraft.class_2598;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_638;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record AmbientBodySnapshotPacket(int entityId, UUID entityUuid, class_2960 dimension, String action, long start, int duration, int priority) implements class_8710 {
public static final class_8710.class_9154<AmbientBodySnapshotPacket> TYPE = new class_8710.class_9154<>(class_2960.method_60655("moreanimation", "ambient_body_snapshot"));
public static final class_9139<class_2540, AmbientBodySnapshotPacket> STREAM_CODEC = new class_9139<>() {@Override public AmbientBodySnapshotPacket decode(class_2540 buffer) {return new AmbientBodySnapshotPacket(buffer);}@Override public void encode(class_2540 buffer, AmbientBodySnapshotPacket value) {value.encode(buffer);}};
/**
 * The action string is read with the same 64-character limit used when writing, so a longer action
 * fails to decode.
 */
public AmbientBodySnapshotPacket(class_2540 buffer) {this(buffer.method_10816(), buffer.method_10790(), buffer.method_10810(), buffer.method_10800(64), buffer.readLong(), buffer.method_10816(), buffer.method_10816());}
@Override public class_8710.class_9154<? extends class_8710> method_56479() {return TYPE;}
public void encode(class_2540 buffer) {buffer.method_10804(entityId);buffer.method_10797(entityUuid);buffer.method_10812(dimension);buffer.method_10788(action, 64);buffer.method_52974(start);buffer.method_10804(duration);buffer.method_10804(priority);}
public static void handle(AmbientBodySnapshotPacket packet, IPayloadContext context) {if(context.flow() != class_2598.field_11942) return;context.enqueueWork(() -> Client.apply(packet));}
/**
 * apply drops the packet in any of these cases: no world is loaded, or the dimension differs. The
 * id resolves to no maid, or to a maid with another UUID. The maid is dead or removed. The action
 * is neither a known reaction nor thunder_curl_sleep. The duration is not positive. The start is
 * more than 20 ticks ahead. The animation has already ended. For example, with start 1000 and
 * duration 60, the animation still plays at time 1059 but is dropped at 1060.
 */
private static final class Client {static void apply(AmbientBodySnapshotPacket packet) {class_638 level = class_310.method_1551().field_1687;if(level == null || !packet.dimension.equals(level.method_27983().method_29177()) || !(level.method_8469(packet.entityId) instanceof EntityMaid maid) || !packet.entityUuid.equals(maid.method_5667()) || !maid.method_5805() || maid.method_31481() || (!MaidAmbientReactionEvent.isReaction(packet.action) && !"thunder_curl_sleep".equals(packet.action)) || packet.duration <= 0 || packet.start > level.method_8510() + 20L || level.method_8510() - packet.start >= packet.duration) return;MaidAnimationData.clientStartAt(maid, packet.action, packet.start, packet.duration, packet.priority);}}}
