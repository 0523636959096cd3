/*
 * Carries one brush contact sample from a client to the server, where handle passes it to
 * GroomingSession.contact for the sending player.
 */
package com.github.QuadaNo.moreanimation.compat.network;

import com.github.QuadaNo.moreanimation.groom.GroomingSession;
import com.github.QuadaNo.moreanimation.platform.IPayloadContext;

import java.util.UUID;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * Brush contact from the client: stroke, part and tail touched, whether it touches and moves, the
 * grain positions it moved between and the point relative to the maid.
 */
public record GroomingContactPacket(UUID session, int revision, int sequence, int stroke, int part, int tail, boolean active, boolean moving, float from, float to, float x, float y, float z) implements class_8710 {
public static final class_8710.class_9154<GroomingContactPacket>TYPE=new class_8710.class_9154<>(class_2960.method_60655("moreanimation","grooming_contact"));
public static final class_9139<class_2540,GroomingContactPacket>STREAM_CODEC=new class_9139<>(){public GroomingContactPacket decode(class_2540 b){return new GroomingContactPacket(b);}public void encode(class_2540 b,GroomingContactPacket p){p.encode(b);}};
/**
 * Reads a UUID, five ints, two booleans and five floats in the order encode writes them. The
 * record's component order, this constructor and encode must change together.
 */
public GroomingContactPacket(class_2540 b){this(b.method_10790(),b.readInt(),b.readInt(),b.readInt(),b.readInt(),b.readInt(),b.readBoolean(),b.readBoolean(),b.readFloat(),b.readFloat(),b.readFloat(),b.readFloat(),b.readFloat());}
@Override public class_8710.class_9154<? extends class_8710>method_56479(){return TYPE;}
public void encode(class_2540 b){b.method_10797(session);b.method_53002(revision);b.method_53002(sequence);b.method_53002(stroke);b.method_53002(part);b.method_53002(tail);b.method_52964(active);b.method_52964(moving);b.method_52941(from);b.method_52941(to);b.method_52941(x);b.method_52941(y);b.method_52941(z);}
/**
 * Runs only when the context's player is a class_3222; otherwise the packet is dropped. No field
 * is range-checked here, so GroomingSession.contact sees part, tail and the floats as decoded.
 */
public static void handle(GroomingContactPacket p,IPayloadContext c){c.enqueueWork(()->{if(c.player() instanceof class_3222 player)GroomingSession.contact(player,p);});}}
