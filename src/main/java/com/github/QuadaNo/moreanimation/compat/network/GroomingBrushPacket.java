/*
 * Carries one brush stroke in a grooming session and passes it to GroomingClient.brush on the main
 * thread. A stroke is the session and maid UUIDs, a revision, a part index and an x, y, z
 * position.
 */
package com.github.QuadaNo.moreanimation.compat.network;

import com.github.QuadaNo.moreanimation.groom.GroomingClient;
import com.github.QuadaNo.moreanimation.platform.IPayloadContext;

import java.util.UUID;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record GroomingBrushPacket(UUID session, UUID maid,int revision, int part,float x, float y, float z) implements class_8710 {
public static final class_8710.class_9154<GroomingBrushPacket>TYPE=new class_8710.class_9154<>(class_2960.method_60655("moreanimation","grooming_brush_packet"));
public static final class_9139<class_2540,GroomingBrushPacket>STREAM_CODEC=new class_9139<>(){public GroomingBrushPacket decode(class_2540 b){return new GroomingBrushPacket(b);}public void encode(class_2540 b,GroomingBrushPacket p){p.encode(b);}};
/**
 * Revision and part are fixed four-byte ints and the coordinates are raw floats. The fields
 * therefore always take 52 bytes: 32 for the two UUIDs and 20 for the rest. encode must keep this
 * order.
 */
public GroomingBrushPacket(class_2540 b){this(b.method_10790(),b.method_10790(),b.readInt(),b.readInt(),b.readFloat(),b.readFloat(),b.readFloat());}
@Override public class_8710.class_9154<? extends class_8710>method_56479(){return TYPE;}
public void encode(class_2540 b){b.method_10797(session);b.method_10797(maid);b.method_53002(revision);b.method_53002(part);b.method_52941(x);b.method_52941(y);b.method_52941(z);}
public static void handle(GroomingBrushPacket p, IPayloadContext c){c.enqueueWork(()->GroomingClient.brush(p));}
}
