/*
 * Runs once at mod startup to register configuration files, game content, networking and event
 * hooks, then lists the mod's items in a creative tab. Five configs are registered on both sides
 * and two more only on the client, each under its own file name. The content initializers run in
 * sequence after the configs. The item-group listener is registered last, and its body runs only
 * when that group's entries are built, so the item suppliers are read then rather than during this
 * method.
 */
package com.github.QuadaNo.moreanimation;

import com.github.QuadaNo.moreanimation.compat.animation.GameLostAnimation;
import com.github.QuadaNo.moreanimation.compat.network.MoreAnimationNetwork;
import com.github.QuadaNo.moreanimation.config.AutoGroomConfig;
import com.github.QuadaNo.moreanimation.config.MoreAnimationConfig;
import com.github.QuadaNo.moreanimation.core.ModCreativeTabs;
import com.github.QuadaNo.moreanimation.core.ModItems;
import com.github.QuadaNo.moreanimation.core.ModSounds;
import com.github.QuadaNo.moreanimation.facecake.FaceCakeConfig;
import com.github.QuadaNo.moreanimation.moodvfx.MoodVisualConfig;
import com.github.QuadaNo.moreanimation.moodvfx.client.MoodVisualClientConfig;
import com.github.QuadaNo.moreanimation.platform.FabricEvents;
import com.github.QuadaNo.moreanimation.platform.ProtocolHandshake;
import com.github.QuadaNo.moreanimation.sleepblanket.BlanketRenderConfig;
import com.github.QuadaNo.moreanimation.sleepblanket.SleepBlanketConfig;
import com.github.QuadaNo.moreanimation.sleepblanket.SleepBlankets;

import fuzs.forgeconfigapiport.fabric.api.neoforge.v4.NeoForgeConfigRegistry;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_7706;
import net.neoforged.fml.config.ModConfig;

public final class MoreAnimation implements ModInitializer {
    public static final String MOD_ID = "moreanimation";

    @Override
    public void onInitialize() {
        // The common config passes no file name, so the registry uses its default name. Each
        // server config passes its own name, so the four never share one file.
        NeoForgeConfigRegistry.INSTANCE.register(MOD_ID, ModConfig.Type.COMMON, MoreAnimationConfig.SPEC);
        NeoForgeConfigRegistry.INSTANCE.register(MOD_ID, ModConfig.Type.SERVER, AutoGroomConfig.SPEC, MOD_ID + "-grooming-server.toml");
        NeoForgeConfigRegistry.INSTANCE.register(MOD_ID, ModConfig.Type.SERVER, MoodVisualConfig.SERVER_SPEC, MOD_ID + "-mood-visual-server.toml");
        NeoForgeConfigRegistry.INSTANCE.register(MOD_ID, ModConfig.Type.SERVER, FaceCakeConfig.SPEC, MOD_ID + "-face-cake-server.toml");
        NeoForgeConfigRegistry.INSTANCE.register(MOD_ID, ModConfig.Type.SERVER, SleepBlanketConfig.SPEC, MOD_ID + "-sleepblanket-server.toml");
        // Client-type configs are registered only in a client environment, so a dedicated server
        // never creates these two files.
        if (FabricLoader.getInstance().getEnvironmentType() == EnvType.CLIENT) {
            NeoForgeConfigRegistry.INSTANCE.register(MOD_ID, ModConfig.Type.CLIENT, MoodVisualClientConfig.SPEC, MOD_ID + "-mood-visual-client.toml");
            NeoForgeConfigRegistry.INSTANCE.register(MOD_ID, ModConfig.Type.CLIENT, BlanketRenderConfig.SPEC, MOD_ID + "-sleepblanket-client.toml");
        }
        FaceCakeConfig.register();
        SleepBlankets.initialize();
        AutoGroomConfig.register();
        ModItems.initialize();
        ModSounds.initialize();
        ModCreativeTabs.initialize();
        ProtocolHandshake.register();
        MoreAnimationNetwork.register();
        FabricEvents.register();
        GameLostAnimation.init();
        // Adds the four items, in the order listed, each time the group named by
        // class_7706.field_41060 builds its entries. Each .get() is evaluated inside this
        // callback, not when the listener is registered.
        ItemGroupEvents.modifyEntriesEvent(class_7706.field_41060).register(event -> {
            event.method_45421(ModItems.EXPRESSION_ITEM.get());
            event.method_45421(ModItems.HAND.get());
            event.method_45421(ModItems.JADE_FOOT.get());
            event.method_45421(ModItems.GROOMING_BRUSH.get());
        });
    }
}
