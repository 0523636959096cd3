/*
 * Syncs a maid's crying state to a receiver that hands it to LocalTears on the main thread. The
 * state is entity id, UUID, dimension, model, reason, and start and end times.
 */
package com.github.QuadaNo.moreanimation.compat.network;

import com.github.QuadaNo.moreanimation.client.tears.LocalTears;
import com.github.QuadaNo.moreanimation.compat.event.CryReason;
import com.github.QuadaNo.moreanimation.platform.IPayloadContext;

import java.util.UUID;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record CryingSyncPacket(int entityId, UUID maid,class_2960 dimension, String model,CryReason reason, long start, long end) implements class_8710 {
public static final class_8710.class_9154<CryingSyncPacket> TYPE=new class_8710.class_9154<>(
class_2960.method_60655("moreanimation","crying_sync"));
public static final class_9139<class_2540, CryingSyncPacket> STREAM_CODEC=new class_9139<>(){
@Override
public CryingSyncPacket decode(class_2540 buffer){return new CryingSyncPacket(buffer);}

@Override
public void encode(class_2540 buffer,CryingSyncPacket packet){packet.encode(buffer);}};
public CryingSyncPacket(class_2540 buffer){
// Reads the fields in exactly the order encode writes them. The model string uses the buffer's
// default length limit instead of an explicit one. The reason travels as an enum constant, so the
// order of the CryReason constants is part of the wire format.
this(buffer.method_10816(),buffer.method_10790(),buffer.method_10810(),
buffer.method_19772(),buffer.method_10818(CryReason.class),
buffer.readLong(),buffer.readLong());}

@Override
public class_8710.class_9154<? extends class_8710> method_56479(){return TYPE;}

public void encode(class_2540 buffer){
buffer.method_10804(entityId);
buffer.method_10797(maid);
buffer.method_10812(dimension);
buffer.method_10814(model);
buffer.method_10817(reason);
buffer.method_52974(start);
buffer.method_52974(end);}

/**
 * Any filtering by dimension or entity is left to LocalTears.receive, which gets the packet as
 * decoded.
 */
public static void handle(CryingSyncPacket packet,IPayloadContext context){
context.enqueueWork(()->LocalTears.receive(packet));}}
