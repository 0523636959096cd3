/*
 * Registers the client's play-phase receivers for 26 payload types, each lambda only forwarding
 * the payload to that packet class's static handle method. The Fabric context is repacked into the
 * mod's IPayloadContext holding the receiving player, the class_2598.field_11942 constant and the
 * client instance. As a result every handler takes one context type whatever the networking API.
 * register has to run during client setup, before any of these payloads can arrive, because a
 * receiver only handles payloads that come in after it is registered.
 */
package com.github.QuadaNo.moreanimation.client;

import com.github.QuadaNo.moreanimation.compat.network.AmbientBodySnapshotPacket;
import com.github.QuadaNo.moreanimation.compat.network.AnimationSyncPacket;
import com.github.QuadaNo.moreanimation.compat.network.CleanTailSyncPacket;
import com.github.QuadaNo.moreanimation.compat.network.CryingSyncPacket;
import com.github.QuadaNo.moreanimation.compat.network.EarPullSyncPacket;
import com.github.QuadaNo.moreanimation.compat.network.ExpressionSyncPacket;
import com.github.QuadaNo.moreanimation.compat.network.FaceClickSyncPacket;
import com.github.QuadaNo.moreanimation.compat.network.FaceFeedbackPacket;
import com.github.QuadaNo.moreanimation.compat.network.FaceInteractionSessionPacket;
import com.github.QuadaNo.moreanimation.compat.network.FacePoseSyncPacket;
import com.github.QuadaNo.moreanimation.compat.network.GroomingBrushPacket;
import com.github.QuadaNo.moreanimation.compat.network.GroomingPacket;
import com.github.QuadaNo.moreanimation.compat.network.GroomingTailPacket;
import com.github.QuadaNo.moreanimation.compat.network.HuggingSyncPacket;
import com.github.QuadaNo.moreanimation.compat.network.InteractionGuardPacket;
import com.github.QuadaNo.moreanimation.compat.network.KowtowSyncPacket;
import com.github.QuadaNo.moreanimation.compat.network.MaidVisualSettingsPacket;
import com.github.QuadaNo.moreanimation.compat.network.PraySyncPacket;
import com.github.QuadaNo.moreanimation.compat.network.SlapFeedbackPacket;
import com.github.QuadaNo.moreanimation.compat.network.StandingHandStatePacket;
import com.github.QuadaNo.moreanimation.compat.network.TailInteractionSessionPacket;
import com.github.QuadaNo.moreanimation.compat.network.TailPoseSyncPacket;
import com.github.QuadaNo.moreanimation.compat.network.TailPullSyncPacket;
import com.github.QuadaNo.moreanimation.compat.network.TerminalDataPacket;
import com.github.QuadaNo.moreanimation.facecake.FaceCakeSyncPacket;
import com.github.QuadaNo.moreanimation.moodvfx.MoodVisualPacket;
import com.github.QuadaNo.moreanimation.platform.IPayloadContext;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2598;

public final class ClientNetwork {
    public static void register() {
        // Each receiver builds a new IPayloadContext for every packet, so nothing from one
        // delivery carries over to the next; the lambda itself keeps no state and does no work
        // beyond the forward.
        ClientPlayNetworking.registerGlobalReceiver(AmbientBodySnapshotPacket.TYPE, (payload, context) -> AmbientBodySnapshotPacket.handle(payload,
                new IPayloadContext(context.player(), class_2598.field_11942, context.client())));
        // MoodVisualPacket and FaceCakeSyncPacket live in the moodvfx and facecake packages rather
        // than compat.network, but are wired exactly the same way.
        ClientPlayNetworking.registerGlobalReceiver(MoodVisualPacket.TYPE, (payload, context) -> MoodVisualPacket.handle(payload,
                new IPayloadContext(context.player(), class_2598.field_11942, context.client())));
        // class_2598.field_11942 is passed unchanged in every wrapper, so any handler that
        // branches on that argument always sees the same value when reached through this class.
        ClientPlayNetworking.registerGlobalReceiver(FaceCakeSyncPacket.TYPE, (payload, context) -> FaceCakeSyncPacket.handle(payload,
                new IPayloadContext(context.player(), class_2598.field_11942, context.client())));
        ClientPlayNetworking.registerGlobalReceiver(FaceFeedbackPacket.TYPE, (payload, context) -> FaceFeedbackPacket.handle(payload,
                new IPayloadContext(context.player(), class_2598.field_11942, context.client())));
        ClientPlayNetworking.registerGlobalReceiver(CryingSyncPacket.TYPE, (payload, context) -> CryingSyncPacket.handle(payload,
                new IPayloadContext(context.player(), class_2598.field_11942, context.client())));
        // The three grooming payloads are separate types with their own TYPE and handler; each
        // needs its own registration line and none covers another.
        ClientPlayNetworking.registerGlobalReceiver(GroomingPacket.TYPE, (payload, context) -> GroomingPacket.handle(payload,
                new IPayloadContext(context.player(), class_2598.field_11942, context.client())));
        ClientPlayNetworking.registerGlobalReceiver(GroomingBrushPacket.TYPE, (payload, context) -> GroomingBrushPacket.handle(payload,
                new IPayloadContext(context.player(), class_2598.field_11942, context.client())));
        ClientPlayNetworking.registerGlobalReceiver(GroomingTailPacket.TYPE, (payload, context) -> GroomingTailPacket.handle(payload,
                new IPayloadContext(context.player(), class_2598.field_11942, context.client())));
        ClientPlayNetworking.registerGlobalReceiver(StandingHandStatePacket.TYPE, (payload, context) -> StandingHandStatePacket.handle(payload,
                new IPayloadContext(context.player(), class_2598.field_11942, context.client())));
        // What the guard payload changes on the client is decided inside
        // InteractionGuardPacket.handle; this line only routes it.
        ClientPlayNetworking.registerGlobalReceiver(InteractionGuardPacket.TYPE, (payload, context) -> InteractionGuardPacket.handle(payload,
                new IPayloadContext(context.player(), class_2598.field_11942, context.client())));
        ClientPlayNetworking.registerGlobalReceiver(HuggingSyncPacket.TYPE, (payload, context) -> HuggingSyncPacket.handle(payload,
                new IPayloadContext(context.player(), class_2598.field_11942, context.client())));
        ClientPlayNetworking.registerGlobalReceiver(TailPullSyncPacket.TYPE, (payload, context) -> TailPullSyncPacket.handle(payload,
                new IPayloadContext(context.player(), class_2598.field_11942, context.client())));
        ClientPlayNetworking.registerGlobalReceiver(KowtowSyncPacket.TYPE, (payload, context) -> KowtowSyncPacket.handle(payload,
                new IPayloadContext(context.player(), class_2598.field_11942, context.client())));
        ClientPlayNetworking.registerGlobalReceiver(PraySyncPacket.TYPE, (payload, context) -> PraySyncPacket.handle(payload,
                new IPayloadContext(context.player(), class_2598.field_11942, context.client())));
        ClientPlayNetworking.registerGlobalReceiver(CleanTailSyncPacket.TYPE, (payload, context) -> CleanTailSyncPacket.handle(payload,
                new IPayloadContext(context.player(), class_2598.field_11942, context.client())));
        ClientPlayNetworking.registerGlobalReceiver(EarPullSyncPacket.TYPE, (payload, context) -> EarPullSyncPacket.handle(payload,
                new IPayloadContext(context.player(), class_2598.field_11942, context.client())));
        // AnimationSyncPacket and ExpressionSyncPacket are registered like the rest; their
        // handlers, not this class, decide how received state is stored.
        ClientPlayNetworking.registerGlobalReceiver(AnimationSyncPacket.TYPE, (payload, context) -> AnimationSyncPacket.handle(payload,
                new IPayloadContext(context.player(), class_2598.field_11942, context.client())));
        ClientPlayNetworking.registerGlobalReceiver(ExpressionSyncPacket.TYPE, (payload, context) -> ExpressionSyncPacket.handle(payload,
                new IPayloadContext(context.player(), class_2598.field_11942, context.client())));
        ClientPlayNetworking.registerGlobalReceiver(TerminalDataPacket.TYPE, (payload, context) -> TerminalDataPacket.handle(payload,
                new IPayloadContext(context.player(), class_2598.field_11942, context.client())));
        ClientPlayNetworking.registerGlobalReceiver(MaidVisualSettingsPacket.TYPE, (payload, context) -> MaidVisualSettingsPacket.handle(payload,
                new IPayloadContext(context.player(), class_2598.field_11942, context.client())));
        // The tail and face session, pose and click payloads are each registered separately;
        // registration order does not set handling order, which follows the order packets arrive.
        ClientPlayNetworking.registerGlobalReceiver(TailInteractionSessionPacket.TYPE, (payload, context) -> TailInteractionSessionPacket.handle(payload,
                new IPayloadContext(context.player(), class_2598.field_11942, context.client())));
        ClientPlayNetworking.registerGlobalReceiver(TailPoseSyncPacket.TYPE, (payload, context) -> TailPoseSyncPacket.handle(payload,
                new IPayloadContext(context.player(), class_2598.field_11942, context.client())));
        ClientPlayNetworking.registerGlobalReceiver(FaceInteractionSessionPacket.TYPE, (payload, context) -> FaceInteractionSessionPacket.handle(payload,
                new IPayloadContext(context.player(), class_2598.field_11942, context.client())));
        ClientPlayNetworking.registerGlobalReceiver(FacePoseSyncPacket.TYPE, (payload, context) -> FacePoseSyncPacket.handle(payload,
                new IPayloadContext(context.player(), class_2598.field_11942, context.client())));
        ClientPlayNetworking.registerGlobalReceiver(FaceClickSyncPacket.TYPE, (payload, context) -> FaceClickSyncPacket.handle(payload,
                new IPayloadContext(context.player(), class_2598.field_11942, context.client())));
        // A new client-bound payload needs a line like this one, with a TYPE field and a static
        // handle taking the payload and an IPayloadContext; without it that payload gets no
        // receiver.
        ClientPlayNetworking.registerGlobalReceiver(SlapFeedbackPacket.TYPE, (payload, context) -> SlapFeedbackPacket.handle(payload,
                new IPayloadContext(context.player(), class_2598.field_11942, context.client())));

    }
}
