/* Stand-in for Forge Config API Port's NeoForgeModConfigEvents: per mod, the events fired when one of its configs loads, reloads or unloads. */
package fuzs.forgeconfigapiport.fabric.api.neoforge.v4;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.neoforged.fml.config.ModConfig;

public final class NeoForgeModConfigEvents {
    private static final Map<String, Event<Loading>> LOADING = new HashMap<>();
    private static final Map<String, Event<Reloading>> RELOADING = new HashMap<>();
    private static final Map<String, Event<Unloading>> UNLOADING = new HashMap<>();

    private NeoForgeModConfigEvents() {
    }

    public static Event<Loading> loading(String modId) {
        return LOADING.computeIfAbsent(modId, id -> EventFactory.createArrayBacked(Loading.class, listeners -> config -> {
            for (Loading listener : listeners) listener.onModConfigLoading(config);
        }));
    }

    public static Event<Reloading> reloading(String modId) {
        return RELOADING.computeIfAbsent(modId, id -> EventFactory.createArrayBacked(Reloading.class, listeners -> config -> {
            for (Reloading listener : listeners) listener.onModConfigReloading(config);
        }));
    }

    public static Event<Unloading> unloading(String modId) {
        return UNLOADING.computeIfAbsent(modId, id -> EventFactory.createArrayBacked(Unloading.class, listeners -> config -> {
            for (Unloading listener : listeners) listener.onModConfigUnloading(config);
        }));
    }

    @FunctionalInterface
    public interface Loading {
        void onModConfigLoading(ModConfig config);
    }

    @FunctionalInterface
    public interface Reloading {
        void onModConfigReloading(ModConfig config);
    }

    @FunctionalInterface
    public interface Unloading {
        void onModConfigUnloading(ModConfig config);
    }
}
