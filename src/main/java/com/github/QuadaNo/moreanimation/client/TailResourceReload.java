package com.github.QuadaNo.moreanimation.client;

import com.github.QuadaNo.moreanimation.platform.client.RegisterClientReloadListenersEvent;
import com.github.QuadaNo.moreanimation.platform.event.SubscribeEvent;

import net.minecraft.class_310;
import net.minecraft.class_4013;

public final class TailResourceReload {
    private TailResourceReload() {}

    @SubscribeEvent
    public static void register(RegisterClientReloadListenersEvent event) {
        // Captured tail joints belong to the old models; they are dropped on the client thread.
        event.registerReloadListener((class_4013) manager -> class_310.method_1551().execute(TailHitProjection::clear));
    }
}
