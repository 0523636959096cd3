/*
 * Sends a maid's expression, with its start time and duration, to the client. There it is passed
 * to MaidAnimationData.receiveExpression once the entity id still resolves to the same maid.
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
 * The expression a maid shows, from a game time for a number of ticks; an empty expression clears it.
 */
public record ExpressionSyncPacket(int entityId, UUID maid, String expression, long start, int duration) implements class_8710 {
public static final class_8710.class_9154<ExpressionSyncPacket> TYPE=new class_8710.class_9154<>(class_2960.method_60655("moreanimation","expression_sync"));
public static final class_9139<class_2540,ExpressionSyncPacket> STREAM_CODEC=new class_9139<>(){
@Override public ExpressionSyncPacket decode(class_2540 buffer){return new ExpressionSyncPacket(buffer);}
@Override public void encode(class_2540 buffer,ExpressionSyncPacket packet){packet.encode(buffer);}};
/**
 * Reads five fields in the order encode writes them. Unlike AnimationSyncPacket there is no
 * priority, and an empty expression is passed on as it is rather than being handled here.
 */
public ExpressionSyncPacket(class_2540 buffer){this(buffer.method_10816(),buffer.method_10790(),buffer.method_10800(64),buffer.readLong(),buffer.readInt());}
@Override public class_8710.class_9154<? extends class_8710> method_56479(){return TYPE;}
public void encode(class_2540 buffer){buffer.method_10804(entityId);buffer.method_10797(maid);buffer.method_10788(expression,64);buffer.method_52974(start);buffer.method_53002(duration);}
public static void handle(ExpressionSyncPacket packet,IPayloadContext context){
context.enqueueWork(()->{class_638 level=class_310.method_1551().field_1687;
// All three checks must pass: a loaded level, an EntityMaid at entityId, and a method_5667 value
// equal to maid. If any fails, the queued work does nothing.
if(level!=null&&level.method_8469(packet.entityId) instanceof EntityMaid maid&&packet.maid.equals(maid.method_5667()))
MaidAnimationData.receiveExpression(maid,packet.expression,packet.start,packet.duration);});}}
