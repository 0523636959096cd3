/*
 * Clears client-side interaction and expression-playback state when the player logs out or a
 * client level unloads. On every client resource reload, it stops face and tail interactions and
 * reloads the protected expression bones.
 */
package com.github.QuadaNo.moreanimation.client;

import com.github.QuadaNo.moreanimation.compat.animation.InteractionAnimationGuard;
import com.github.QuadaNo.moreanimation.compat.animation.MaidAnimationData;
import com.github.QuadaNo.moreanimation.platform.client.ClientPlayerNetworkEvent;
import com.github.QuadaNo.moreanimation.platform.client.RegisterClientReloadListenersEvent;
import com.github.QuadaNo.moreanimation.platform.event.LevelEvent;
import com.github.QuadaNo.moreanimation.platform.event.SubscribeEvent;

import net.minecraft.class_310;
import net.minecraft.class_4013;

public final class InteractionGuardClient {
    @SubscribeEvent public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        InteractionAnimationGuard.clearClient();
        ProtectedExpressionBones.reload();
        MaidAnimationData.clearClientExpressionPlayback();
    }

    @SubscribeEvent public static void unload(LevelEvent.Unload event) {
        // Only client-side levels clear expression playback here.
        if (event.getLevel().method_8608()) {
            MaidAnimationData.clearClientExpressionPlayback();
        }
    }

    public static final class Reload {
        @SubscribeEvent public static void register(RegisterClientReloadListenersEvent e) {
        // The reload work is queued onto the client's main executor, so the state changes happen
        // on the client thread rather than in the reload callback itself.
        e.registerReloadListener((class_4013) manager -> class_310.method_1551().execute(() -> {
            FaceInteractionState.requestStop(); TailInteractionState.requestStop();
            ProtectedExpressionBones.reload();
        }));
        }
    }
}
