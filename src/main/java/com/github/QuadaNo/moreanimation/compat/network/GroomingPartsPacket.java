/*
 * Reports the body parts of a grooming session for one revision. The handler passes them to
 * GroomingSession.parts when the sender is a server player. Each Part holds an index, a kind, a
 * tail number and an id string.
 */
package com.github.QuadaNo.moreanimation.compat.network;

import com.github.QuadaNo.moreanimation.groom.GroomingSession;
import com.github.QuadaNo.moreanimation.platform.IPayloadContext;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record GroomingPartsPacket(UUID session, int revision, List<Part> parts) implements class_8710{
public record Part(int index,int kind,int tail,String id){}
public static final class_8710.class_9154<GroomingPartsPacket>TYPE=new class_8710.class_9154<>(class_2960.method_60655("moreanimation","grooming_parts"));
public static final class_9139<class_2540,GroomingPartsPacket>STREAM_CODEC=new class_9139<>(){public GroomingPartsPacket decode(class_2540 b){return new GroomingPartsPacket(b);}public void encode(class_2540 b,GroomingPartsPacket p){p.encode(b);}};
public GroomingPartsPacket(class_2540 b){this(b.method_10790(),b.readInt(),read(b));}
public class_8710.class_9154<? extends class_8710>method_56479(){return TYPE;}
/**
 * The count is a var-int accepted only in the range 0 to 1024, so a bad length cannot make the
 * reader loop a huge number of times. kind is read as a signed byte, so a value above 127 comes
 * back negative. Each id is limited to 128 characters, and the returned list is unmodifiable.
 */
private static List<Part>read(class_2540 b){int n=b.method_10816();if(n<0||n>1024)throw new IllegalArgumentException("部位数量超限");var r=new ArrayList<Part>();for(int i=0;i<n;i++)r.add(new Part(b.method_10816(),b.readByte(),b.readInt(),b.method_10800(128)));return List.copyOf(r);}
public void encode(class_2540 b){b.method_10797(session);b.method_53002(revision);b.method_10804(parts.size());for(var p:parts){b.method_10804(p.index);b.method_52997(p.kind);b.method_53002(p.tail);b.method_10788(p.id,128);}}
/**
 * The parts are applied only when the context's player is a server player; otherwise the packet is
 * ignored.
 */
public static void handle(GroomingPartsPacket p,IPayloadContext c){c.enqueueWork(()->{if(c.player() instanceof class_3222 player)GroomingSession.parts(player,p);});}}
