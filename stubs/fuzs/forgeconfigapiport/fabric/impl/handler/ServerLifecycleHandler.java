/* Stand-in for Forge Config API Port's ServerLifecycleHandler: SERVER configs load from <world>/serverconfig as a server starts (at BEFORE_PHASE, ahead of the default phase) and unload when it stops. */
package fuzs.forgeconfigapiport.fabric.impl.handler;

import fuzs.forgeconfigapiport.fabric.api.neoforge.v4.NeoForgeModConfigEvents;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_2960;
import net.minecraft.class_5218;
import net.neoforged.fml.config.ModConfig;

public final class ServerLifecycleHandler {
    public static final class_2960 BEFORE_PHASE = class_2960.method_60655("forgeconfigapiport", "before");
    private static final List<ModConfig> SERVER_CONFIGS = new ArrayList<>();

    static {
        ServerLifecycleEvents.SERVER_STARTING.addPhaseOrdering(BEFORE_PHASE, Event.DEFAULT_PHASE);
        ServerLifecycleEvents.SERVER_STARTING.register(BEFORE_PHASE, server -> {
            Path folder = server.method_27050(class_5218.field_24188).resolve("serverconfig");
            for (ModConfig config : SERVER_CONFIGS) {
                config.load(folder);
                NeoForgeModConfigEvents.loading(config.getModId()).invoker().onModConfigLoading(config);
            }
        });
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            for (ModConfig config : SERVER_CONFIGS) {
                if (config.getLoadedConfig() == null) continue;
                NeoForgeModConfigEvents.unloading(config.getModId()).invoker().onModConfigUnloading(config);
                config.unload();
            }
        });
    }

    private ServerLifecycleHandler() {
    }

    public static void track(ModConfig config) {
        SERVER_CONFIGS.add(config);
    }
}
