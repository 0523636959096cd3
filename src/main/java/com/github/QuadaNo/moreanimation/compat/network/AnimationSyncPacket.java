/*
 * Carries one maid body action from server to client as six fields. On the client it either starts
 * the action through MaidAnimationData or clears it, after checking that the target is still the
 * same maid.
 */
package com.github.QuadaNo.moreanimation.compat.network;

import com.github.QuadaNo.moreanimation.compat.animation.MaidAnimationData;
import com.github.QuadaNo.moreanimation.platform.IPayloadContext;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.util.UUID;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_638;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * A maid's body action started at a game time for a number of ticks; an empty action stops it.
 */
public record AnimationSyncPacket(int entityId, UUID maid, String action, long start, int duration, int priority) implements class_8710 {
/**
 * Keyed by "moreanimation" and "animation_sync"; MoreAnimationNetwork registers it clientbound,
 * and method_56479 hands it back for every instance.
 */
public static final class_8710.class_9154<AnimationSyncPacket> TYPE=new class_8710.class_9154<>(class_2960.method_60655("moreanimation","animation_sync"));
public static final class_9139<class_2540,AnimationSyncPacket> STREAM_CODEC=new class_9139<>(){
@Override public AnimationSyncPacket decode(class_2540 buffer){return new AnimationSyncPacket(buffer);}
@Override public void encode(class_2540 buffer,AnimationSyncPacket packet){packet.encode(buffer);}};
/**
 * Reads the fields in the exact order encode writes them: entityId, maid, action, start, duration,
 * priority. Changing one side without the other shifts every later field, and the 64 here must
 * match the one in encode.
 */
public AnimationSyncPacket(class_2540 buffer){this(buffer.method_10816(),buffer.method_10790(),buffer.method_10800(64),buffer.readLong(),buffer.readInt(),buffer.method_10816());}
@Override public class_8710.class_9154<? extends class_8710> method_56479(){return TYPE;}
public void encode(class_2540 buffer){buffer.method_10804(entityId);buffer.method_10797(maid);buffer.method_10788(action,64);buffer.method_52974(start);buffer.method_53002(duration);buffer.method_10804(priority);}
/**
 * Applied to the client copy with this id, if it is still the same maid.
 */
public static void handle(AnimationSyncPacket packet,IPayloadContext context){
context.enqueueWork(()->{class_638 level=class_310.method_1551().field_1687;
// Drops the packet when no level is loaded, when the id names no EntityMaid, or when the maid
// found has a method_5667 value other than maid. For example, if id 40 now resolves to a maid with
// another UUID, nothing changes.
if(level==null||!(level.method_8469(packet.entityId) instanceof EntityMaid maid)||!packet.maid.equals(maid.method_5667()))return;
if(packet.action.isEmpty())MaidAnimationData.clearLocal(maid);else MaidAnimationData.clientStartAt(maid,packet.action,packet.start,packet.duration,packet.priority);});}}
