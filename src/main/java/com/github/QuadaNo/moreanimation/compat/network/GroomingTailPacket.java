/*
 * Carries one tail's pose in a grooming session to GroomingTails.receive on the main thread. The
 * pose is session, maid, revision, tail index, a fixed flag and 21 angles.
 */
package com.github.QuadaNo.moreanimation.compat.network;

import com.github.QuadaNo.moreanimation.groom.GroomingTails;
import com.github.QuadaNo.moreanimation.platform.IPayloadContext;

import java.util.UUID;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record GroomingTailPacket(UUID session, UUID maid,int revision, int tail,boolean fixed,float[]angles) implements class_8710 {
public static final class_8710.class_9154<GroomingTailPacket>TYPE=new class_8710.class_9154<>(class_2960.method_60655("moreanimation","grooming_tail_packet"));
public static final class_9139<class_2540,GroomingTailPacket>STREAM_CODEC=new class_9139<>(){public GroomingTailPacket decode(class_2540 b){return new GroomingTailPacket(b);}public void encode(class_2540 b,GroomingTailPacket p){p.encode(b);}};
/**
 * The compact constructor copies the angle array, so later changes to the caller's array do not
 * alter the packet. A null array throws here.
 */
public GroomingTailPacket{angles=angles.clone();}
public GroomingTailPacket(class_2540 b){this(b.method_10790(),b.method_10790(),b.readInt(),b.readInt(),b.readBoolean(),read(b));}
@Override public class_8710.class_9154<? extends class_8710>method_56479(){return TYPE;}
/**
 * Senders must supply exactly 21 angles. Decoding always reads 21 floats, while encode writes the
 * array's full length.
 */
private static float[]read(class_2540 b){var a=new float[21];for(var i=0;i<a.length;i++)a[i]=b.readFloat();return a;}
public void encode(class_2540 b){b.method_10797(session);b.method_10797(maid);b.method_53002(revision);b.method_53002(tail);b.method_52964(fixed);for(var v:angles)b.method_52941(v);}
public static void handle(GroomingTailPacket p,IPayloadContext c){c.enqueueWork(()->GroomingTails.receive(p));}
}
