/*
 * Sends the full state of a grooming session to GroomingClient.receive on the main thread. The
 * state covers participants, chair, phase, revision, rotation, timing, yaw, model name, goal
 * position and brush tick count. The buffer constructor and encode must list the fields in the
 * same order.
 */
package com.github.QuadaNo.moreanimation.compat.network;

import com.github.QuadaNo.moreanimation.groom.GroomingClient;
import com.github.QuadaNo.moreanimation.platform.IPayloadContext;

import java.util.UUID;

import net.minecraft.class_243;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record GroomingPacket(UUID session,UUID player,UUID maid, UUID chair,int phase,int revision,float rotation,boolean rotationBlocked,long since,float yaw,String model,class_243 goal,int validBrushTicks) implements class_8710 {
public static final class_8710.class_9154<GroomingPacket>TYPE=new class_8710.class_9154<>(class_2960.method_60655("moreanimation","grooming_packet"));
public static final class_9139<class_2540,GroomingPacket>STREAM_CODEC=new class_9139<>(){public GroomingPacket decode(class_2540 b){return new GroomingPacket(b);}public void encode(class_2540 b,GroomingPacket p){p.encode(b);}};
/**
 * Four UUIDs come first, in the order session, player, maid, chair. The model name is capped at
 * 256 characters, and the goal vector is rebuilt from three doubles. Only validBrushTicks is a
 * var-int; phase and revision are fixed ints.
 */
public GroomingPacket(class_2540 b){this(b.method_10790(),b.method_10790(),b.method_10790(),b.method_10790(),b.readInt(),b.readInt(),b.readFloat(),b.readBoolean(),b.readLong(),b.readFloat(),b.method_10800(256),new class_243(b.readDouble(),b.readDouble(),b.readDouble()),b.method_10816());}
@Override public class_8710.class_9154<? extends class_8710>method_56479(){return TYPE;}
/**
 * goal is read directly for its three coordinates, so it must be non-null to encode, and a model
 * longer than 256 characters cannot be written.
 */
public void encode(class_2540 b){b.method_10797(session);b.method_10797(player);b.method_10797(maid);b.method_10797(chair);b.method_53002(phase);b.method_53002(revision);b.method_52941(rotation);b.method_52964(rotationBlocked);b.method_52974(since);b.method_52941(yaw);b.method_10788(model,256);b.method_52940(goal.field_1352);b.method_52940(goal.field_1351);b.method_52940(goal.field_1350);b.method_10804(validBrushTicks);}
public static void handle(GroomingPacket p,IPayloadContext c){c.enqueueWork(()->GroomingClient.receive(p));}}
