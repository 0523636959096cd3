/* Stand-in for Forge Config API Port's NeoForgeConfigRegistry: COMMON and CLIENT configs load at once from the config folder, SERVER ones with each world. */
package fuzs.forgeconfigapiport.fabric.api.neoforge.v4;

import fuzs.forgeconfigapiport.fabric.impl.handler.ServerLifecycleHandler;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public final class NeoForgeConfigRegistry {
    public static final NeoForgeConfigRegistry INSTANCE = new NeoForgeConfigRegistry();
    private final Set<String> fileNames = new HashSet<>();

    private NeoForgeConfigRegistry() {
    }

    /** The file name defaults to {@code <modId>-<type>.toml}. */
    public void register(String modId, ModConfig.Type type, ModConfigSpec spec) {
        register(modId, type, spec, modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml");
    }

    public void register(String modId, ModConfig.Type type, ModConfigSpec spec, String fileName) {
        if (!this.fileNames.add(fileName)) throw new IllegalStateException("Config file " + fileName + " is already registered");
        ModConfig config = new ModConfig(type, spec, modId, fileName);
        if (config.getType() == ModConfig.Type.SERVER) {
            ServerLifecycleHandler.track(config);
        } else {
            config.load(FabricLoader.getInstance().getConfigDir());
            NeoForgeModConfigEvents.loading(modId).invoker().onModConfigLoading(config);
        }
    }
}
