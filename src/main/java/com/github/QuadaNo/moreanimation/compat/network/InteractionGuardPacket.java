/*
 * Syncs an interaction animation lease for a maid and hands it to
 * InteractionAnimationGuard.receive. The lease is a token, a dimension key and a kind, sent with a
 * flag saying whether it is active. Unlike the other packets here, the codec reads and writes the
 * fields inline instead of through a buffer constructor.
 */
package com.github.QuadaNo.moreanimation.compat.network;

import com.github.QuadaNo.moreanimation.compat.animation.InteractionAnimationGuard;
import com.github.QuadaNo.moreanimation.platform.IPayloadContext;

import java.util.UUID;

import net.minecraft.class_2540;
import net.minecraft.class_2598;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record InteractionGuardPacket(UUID maid, InteractionAnimationGuard.Lease lease,boolean active) implements class_8710{
public static final class_8710.class_9154<InteractionGuardPacket>TYPE=new class_8710.class_9154<>(class_2960.method_60655("moreanimation","interaction_guard"));
/**
 * The order is maid UUID, token UUID, dimension, kind, active. The dimension travels as its bare
 * identifier and becomes a world registry key again on decode. The kind is an enum constant, so
 * the order of its constants is part of the format.
 */
public static final class_9139<class_2540,InteractionGuardPacket>STREAM_CODEC=new class_9139<>(){public InteractionGuardPacket decode(class_2540 b){return new InteractionGuardPacket(b.method_10790(),new InteractionAnimationGuard.Lease(b.method_10790(),class_5321.method_29179(class_7924.field_41223,b.method_10810()),b.method_10818(InteractionAnimationGuard.Kind.class)),b.readBoolean());}public void encode(class_2540 b,InteractionGuardPacket p){b.method_10797(p.maid);b.method_10797(p.lease.token());b.method_10812(p.lease.dimension().method_29177());b.method_10817(p.lease.kind());b.method_52964(p.active);}};
/**
 * Packets on the serverbound flow are dropped, so only clientbound guard updates reach receive.
 */
public static void handle(InteractionGuardPacket p,IPayloadContext c){if(c.flow()==class_2598.field_11941)return;c.enqueueWork(()->InteractionAnimationGuard.receive(p.maid,p.lease,p.active));}
@Override public class_8710.class_9154<? extends class_8710>method_56479(){return TYPE;}}
