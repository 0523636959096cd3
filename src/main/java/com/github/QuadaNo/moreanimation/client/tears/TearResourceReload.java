/*
 * Registers a resource reload listener that hands the clearing of every tear and face cache to the
 * client's execute, so geometry is built again from the reloaded resources.
 */
package com.github.QuadaNo.moreanimation.client.tears;

import com.github.QuadaNo.moreanimation.compat.ysm.YsmTearAnchors;
import com.github.QuadaNo.moreanimation.facecake.FaceCakeRenderer;
import com.github.QuadaNo.moreanimation.platform.client.RegisterClientReloadListenersEvent;
import com.github.QuadaNo.moreanimation.platform.event.SubscribeEvent;

import net.minecraft.class_310;
import net.minecraft.class_4013;

public final class TearResourceReload {

    @SubscribeEvent
    public static void register(RegisterClientReloadListenersEvent event) {
        event.registerReloadListener((class_4013) manager ->
                class_310.method_1551().execute(() -> {
                    LocalTears.reload();
                    TearProfile.clear();
                    YsmTearAnchors.clear();
                    FaceCakeRenderer.clear();
                }));
    }
}
