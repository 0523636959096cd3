/*
 * Defines one boolean option, enableFaceCakeExperimental, default true, and reacts when the config
 * loads, reloads or is saved from the GUI. Each of these paths ends in changed. When a server is
 * running, changed schedules a check on the server and, if the option is off, clears face-cake
 * state through FaceCakeServer.clearDisabled.
 */
package com.github.QuadaNo.moreanimation.facecake;

import com.github.QuadaNo.moreanimation.platform.ServerLifecycleHooks;

import fuzs.forgeconfigapiport.fabric.api.neoforge.v4.NeoForgeModConfigEvents;

import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.common.ModConfigSpec;

public final class FaceCakeConfig {
    public static final ModConfigSpec SPEC;
    public static final ModConfigSpec.BooleanValue ENABLED;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        ENABLED = builder.comment("启用使用蛋糕糊在女仆脸上的实验互动。")
                .define("enableFaceCakeExperimental", true);
        SPEC = builder.build();
    }

    private FaceCakeConfig() {}

    public static void register() {
        NeoForgeModConfigEvents.loading("moreanimation").register(config -> {
            // Both listeners compare the spec by identity, so events for other specs under this
            // mod id are ignored.
            if (config.getSpec() == SPEC) {
                changed();
            }
        });
        NeoForgeModConfigEvents.reloading("moreanimation").register(config -> {
            if (config.getSpec() == SPEC) {
                changed();
            }
        });
    }

    public static void changed() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null) {
            server.execute(() -> {
                // The option is read inside the scheduled task, not at call time, so it sees the
                // value current when the server runs it.
                if (!ENABLED.get()) {
                    FaceCakeServer.clearDisabled(server);
                }
            });
        }
    }

    public static void saveFromGui() {
        SPEC.save();
        SPEC.afterReload();
        changed();
    }
}
