/*
 * Registers a resource reload listener that runs on the client thread. It sends code 1 if a
 * grooming session is active, as closing GroomingScreen does, then clears GroomingTails,
 * GroomingGeometry and GroomingYsm, resets the stroke and reloads LeanLookGaze.
 */
package com.github.QuadaNo.moreanimation.groom;

import com.github.QuadaNo.moreanimation.client.LeanLookGaze;
import com.github.QuadaNo.moreanimation.platform.client.RegisterClientReloadListenersEvent;
import com.github.QuadaNo.moreanimation.platform.event.SubscribeEvent;

import net.minecraft.class_310;
import net.minecraft.class_4013;

public final class GroomingReload {
    @SubscribeEvent
    public static void register(final RegisterClientReloadListenersEvent event) {
        event.registerReloadListener((class_4013) manager -> class_310.method_1551().execute(() -> {
            if (GroomingClient.own() != null) GroomingClient.send(1);
            GroomingTails.clear();
            GroomingGeometry.clear();
            GroomingYsm.clear();
            GroomingClient.resetStroke();
            LeanLookGaze.reload();
        }));
    }
}
