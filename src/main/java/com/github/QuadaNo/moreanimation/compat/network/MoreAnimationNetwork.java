/*
 * Registers the mod's play payload codecs with Fabric. Twenty-six server-to-client types get only
 * a codec here, while five client-to-server types get a codec plus a global server receiver. Each
 * server receiver turns Fabric's context into the mod's IPayloadContext and calls the packet's
 * static handle method with it.
 */
package com.github.QuadaNo.moreanimation.compat.network;

import com.github.QuadaNo.moreanimation.facecake.FaceCakeRequestPacket;
import com.github.QuadaNo.moreanimation.facecake.FaceCakeSyncPacket;
import com.github.QuadaNo.moreanimation.moodvfx.ManualCryingPacket;
import com.github.QuadaNo.moreanimation.moodvfx.MoodVisualPacket;
import com.github.QuadaNo.moreanimation.platform.IPayloadContext;

import java.util.function.BiConsumer;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2598;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * Registers every play payload type with its codec, and the server receivers. The client
 * receivers are in ClientNetwork.
 */
public final class MoreAnimationNetwork {
    /**
     * Private, so the class is used only through its static methods.
     */
    private MoreAnimationNetwork() {
    }

    /**
     * Must run once during setup, before any of these payloads is sent or received. A second call
     * would register each id again, which Fabric's PayloadTypeRegistry rejects.
     */
    public static void register() {
        // Registration order carries no meaning; each type is identified by its key, not its
        // position.
        clientbound(AmbientBodySnapshotPacket.TYPE, AmbientBodySnapshotPacket.STREAM_CODEC);
        clientbound(MoodVisualPacket.TYPE, MoodVisualPacket.STREAM_CODEC);
        clientbound(FaceCakeSyncPacket.TYPE, FaceCakeSyncPacket.STREAM_CODEC);
        clientbound(FaceFeedbackPacket.TYPE, FaceFeedbackPacket.STREAM_CODEC);
        clientbound(CryingSyncPacket.TYPE, CryingSyncPacket.STREAM_CODEC);
        clientbound(GroomingPacket.TYPE, GroomingPacket.STREAM_CODEC);
        clientbound(GroomingBrushPacket.TYPE, GroomingBrushPacket.STREAM_CODEC);
        clientbound(GroomingTailPacket.TYPE, GroomingTailPacket.STREAM_CODEC);
        clientbound(StandingHandStatePacket.TYPE, StandingHandStatePacket.STREAM_CODEC);
        clientbound(InteractionGuardPacket.TYPE, InteractionGuardPacket.STREAM_CODEC);
        clientbound(HuggingSyncPacket.TYPE, HuggingSyncPacket.STREAM_CODEC);
        clientbound(TailPullSyncPacket.TYPE, TailPullSyncPacket.STREAM_CODEC);
        clientbound(KowtowSyncPacket.TYPE, KowtowSyncPacket.STREAM_CODEC);
        clientbound(PraySyncPacket.TYPE, PraySyncPacket.STREAM_CODEC);
        clientbound(CleanTailSyncPacket.TYPE, CleanTailSyncPacket.STREAM_CODEC);
        clientbound(EarPullSyncPacket.TYPE, EarPullSyncPacket.STREAM_CODEC);
        clientbound(AnimationSyncPacket.TYPE, AnimationSyncPacket.STREAM_CODEC);
        clientbound(ExpressionSyncPacket.TYPE, ExpressionSyncPacket.STREAM_CODEC);
        clientbound(TerminalDataPacket.TYPE, TerminalDataPacket.STREAM_CODEC);
        clientbound(MaidVisualSettingsPacket.TYPE, MaidVisualSettingsPacket.STREAM_CODEC);
        clientbound(TailInteractionSessionPacket.TYPE, TailInteractionSessionPacket.STREAM_CODEC);
        clientbound(TailPoseSyncPacket.TYPE, TailPoseSyncPacket.STREAM_CODEC);
        clientbound(FaceInteractionSessionPacket.TYPE, FaceInteractionSessionPacket.STREAM_CODEC);
        clientbound(FacePoseSyncPacket.TYPE, FacePoseSyncPacket.STREAM_CODEC);
        clientbound(FaceClickSyncPacket.TYPE, FaceClickSyncPacket.STREAM_CODEC);
        clientbound(SlapFeedbackPacket.TYPE, SlapFeedbackPacket.STREAM_CODEC);
        // Only these five handlers are wired to the server; no receiver is registered here for the
        // clientbound types.
        serverbound(FaceCakeRequestPacket.TYPE, FaceCakeRequestPacket.STREAM_CODEC, FaceCakeRequestPacket::handle);
        serverbound(ManualCryingPacket.TYPE, ManualCryingPacket.STREAM_CODEC, ManualCryingPacket::handle);
        serverbound(GroomingPartsPacket.TYPE, GroomingPartsPacket.STREAM_CODEC, GroomingPartsPacket::handle);
        serverbound(GroomingInput.TYPE, GroomingInput.STREAM_CODEC, GroomingInput::handle);
        serverbound(GroomingContactPacket.TYPE, GroomingContactPacket.STREAM_CODEC, GroomingContactPacket::handle);
    }

    private static <T extends class_8710> void clientbound(class_8710.class_9154<T> type, class_9139<class_2540, T> codec) {
        // Registers a codec only, for the S2C direction; nothing here receives these types.
        PayloadTypeRegistry.playS2C().register(type, codec);
    }

    /**
     * Each receiver wraps the Fabric context with side field_11941, so the packet's one handle method
     * serves it.
     */
    private static <T extends class_8710> void serverbound(class_8710.class_9154<T> type, class_9139<class_2540, T> codec,
            BiConsumer<T, IPayloadContext> handle) {
        // The C2S codec must be registered first, since Fabric's registerGlobalReceiver refuses a
        // type that the C2S registry does not know.
        PayloadTypeRegistry.playC2S().register(type, codec);
        // The player, class_2598.field_11941 and the server are taken from Fabric's context for
        // each received payload. Handle is called directly from the receiver, and the shown
        // handlers defer their work through enqueueWork.
        ServerPlayNetworking.registerGlobalReceiver(type, (payload, context) -> handle.accept(payload,
                new IPayloadContext(context.player(), class_2598.field_11941, context.server())));
    }
}
