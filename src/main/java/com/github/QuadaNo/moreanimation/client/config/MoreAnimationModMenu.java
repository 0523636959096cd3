/*
 * Gives Mod Menu a config screen factory. When a mod with id cloth-config is loaded it builds the
 * full config screen; otherwise the factory returns the parent screen unchanged.
 */
package com.github.QuadaNo.moreanimation.client.config;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.loader.api.FabricLoader;

/** 提供 Mod Menu 入口；未安装 Cloth Config 时仍安全返回原页面。 */
public final class MoreAnimationModMenu implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return FabricLoader.getInstance().isModLoaded("cloth-config")
                ? MoreAnimationConfigScreen::create : parent -> parent;
    }
}
