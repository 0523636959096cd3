package com.github.QuadaNo.moreanimation.client.config;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

/** Mod Menu entry point that opens the config screen. */
public final class ModMenuIntegration implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        // Mod Menu gets the same path as the command, including the loading screen and the offline
        // fallback.
        return ClientConfigTransport::open;
    }
}
