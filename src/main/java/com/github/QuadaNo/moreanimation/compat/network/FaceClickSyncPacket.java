/*
 * Defines an empty clientbound payload keyed "face_click_sync", with a codec that moves no bytes
 * and a handler with an empty body.
 */
package com.github.QuadaNo.moreanimation.compat.network;

import com.github.QuadaNo.moreanimation.platform.IPayloadContext;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/** Registered so the client knows the type. It carries nothing, and the client applies nothing. */
public record FaceClickSyncPacket() implements class_8710 {
public static final class_8710.class_9154<FaceClickSyncPacket> TYPE=new class_8710.class_9154<>(class_2960.method_60655("moreanimation","face_click_sync"));
public static final class_9139<class_2540,FaceClickSyncPacket> STREAM_CODEC=new class_9139<>(){
// Every decode yields a fresh instance without touching the buffer; as a component-free record,
// all instances compare equal.
@Override public FaceClickSyncPacket decode(class_2540 buffer){return new FaceClickSyncPacket();}
@Override public void encode(class_2540 buffer,FaceClickSyncPacket packet){}};
/**
 * Returns the shared TYPE for every instance.
 */
@Override public class_8710.class_9154<? extends class_8710> method_56479(){return TYPE;}
public static void handle(FaceClickSyncPacket packet,IPayloadContext context){}}
