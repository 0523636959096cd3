/*
 * Tells the client until what time a maid's face interaction feedback lasts, keyed by maid UUID
 * and dimension, and forwards that time to FaceInteractionEvent.
 */
package com.github.QuadaNo.moreanimation.compat.network;

import com.github.QuadaNo.moreanimation.compat.event.FaceInteractionEvent;
import com.github.QuadaNo.moreanimation.platform.IPayloadContext;

import java.util.UUID;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_638;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record FaceFeedbackPacket(UUID maid, class_2960 dimension,long until) implements class_8710 {
public static final class_8710.class_9154<FaceFeedbackPacket> TYPE=new class_8710.class_9154<>(class_2960.method_60655("moreanimation","face_feedback"));
public static final class_9139<class_2540,FaceFeedbackPacket> STREAM_CODEC=new class_9139<>(){
@Override public FaceFeedbackPacket decode(class_2540 buffer){return new FaceFeedbackPacket(buffer);}
@Override public void encode(class_2540 buffer,FaceFeedbackPacket packet){packet.encode(buffer);}};
/**
 * The order is UUID, then dimension id, then the long time; encode writes the same order.
 */
public FaceFeedbackPacket(class_2540 buffer){this(buffer.method_10790(),buffer.method_10810(),buffer.readLong());}
@Override public class_8710.class_9154<? extends class_8710> method_56479(){return TYPE;}
public void encode(class_2540 buffer){buffer.method_10797(maid);buffer.method_10812(dimension);buffer.method_52974(until);}
public static void handle(FaceFeedbackPacket packet,IPayloadContext context){
// The check runs on the client thread. The packet is dropped silently if no world is loaded or if
// it names another dimension than the client's current one. Feedback that arrives during a
// dimension change is therefore lost, not applied in the wrong world.
context.enqueueWork(()->{class_638 level=class_310.method_1551().field_1687;if(level!=null&&level.method_27983().method_29177().equals(packet.dimension))FaceInteractionEvent.receiveFeedback(packet.maid,packet.until);});}}
