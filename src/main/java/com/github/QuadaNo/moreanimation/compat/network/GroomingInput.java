/*
 * Carries one grooming input from a client to the server, where handle passes it to
 * GroomingSession.input for the sending player.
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
 * One grooming input from the client: its kind, the session and revision it was made for, a
 * sequence number, a part and a vector.
 */
public record GroomingInput(int kind, UUID session, int revision, int sequence, int part, float x, float y, float z) implements class_8710 {
public static final class_8710.class_9154<GroomingInput>TYPE=new class_8710.class_9154<>(class_2960.method_60655("moreanimation","grooming_input"));
public static final class_9139<class_2540,GroomingInput>STREAM_CODEC=new class_9139<>(){public GroomingInput decode(class_2540 b){return new GroomingInput(b);}public void encode(class_2540 b,GroomingInput p){p.encode(b);}};
/**
 * Field order on the wire is kind, session, revision, sequence, part, then x, y, z. Encode writes
 * the same order, and the two must change together.
 */
public GroomingInput(class_2540 b){this(b.readInt(),b.method_10790(),b.readInt(),b.readInt(),b.readInt(),b.readFloat(),b.readFloat(),b.readFloat());}
@Override public class_8710.class_9154<? extends class_8710>method_56479(){return TYPE;}
public void encode(class_2540 b){b.method_53002(kind);b.method_10797(session);b.method_53002(revision);b.method_53002(sequence);b.method_53002(part);b.method_52941(x);b.method_52941(y);b.method_52941(z);}
/**
 * Work is queued through the context, and only a class_3222 player reaches GroomingSession.input.
 * Revision and sequence are not compared here.
 */
public static void handle(GroomingInput p,IPayloadContext c){c.enqueueWork(()->{if(c.player() instanceof class_3222 player)GroomingSession.input(player,p);});}}
