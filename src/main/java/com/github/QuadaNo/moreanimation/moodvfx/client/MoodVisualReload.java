package com.github.QuadaNo.moreanimation.moodvfx.client;

import com.github.QuadaNo.moreanimation.platform.client.RegisterClientReloadListenersEvent;
import com.github.QuadaNo.moreanimation.platform.event.SubscribeEvent;

import net.minecraft.class_310;
import net.minecraft.class_4013;

/**
 * Found through SubscribeEvent. The listener receives the resource manager but never reads it.
 */
public final class MoodVisualReload {
    private MoodVisualReload() {}

    @SubscribeEvent
    public static void register(RegisterClientReloadListenersEvent event) {
        // Mood state derived from the old models is rebuilt on the client thread.
        event.registerReloadListener((class_4013) manager -> class_310.method_1551().execute(MoodVisualClient::reload));
    }
}
