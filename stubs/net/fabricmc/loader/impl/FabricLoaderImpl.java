/*
 * Stand-in for Fabric Loader's implementation: the mods present in the stand-in game, the run
 * folder and the entrypoints created by Knot.
 */
package net.fabricmc.loader.impl;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.metadata.ModMetadata;

public final class FabricLoaderImpl implements FabricLoader {
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();

    /** Mod id to version of every mod the stand-in game holds; YSM and firstperson are absent. */
    private final Map<String, String> mods = new LinkedHashMap<>(Map.of(
            "minecraft", "1.21.1",
            "fabricloader", "0.16.9",
            "fabric-api", "0.107.0+1.21.1",
            "touhou_little_maid", "1.21.1-fabric",
            "cloth-config", "15.0.140",
            "modmenu", "11.0.3",
            "forgeconfigapiport", "21.1.3"));
    private final Map<String, List<Object>> entrypoints = new LinkedHashMap<>();

    private FabricLoaderImpl() {
    }

    public void addMod(String id, String version) {
        this.mods.put(id, version);
    }

    public void addEntrypoint(String key, Object instance) {
        this.entrypoints.computeIfAbsent(key, k -> new ArrayList<>()).add(instance);
    }

    @Override
    public EnvType getEnvironmentType() {
        // The stand-in game is a client with its integrated server, like single player.
        return EnvType.CLIENT;
    }

    @Override
    public boolean isDevelopmentEnvironment() {
        // This is always false here, while Fabric Loader reports true when the fabric.development
        // system property is set.
        return false;
    }

    @Override
    public Optional<ModContainer> getModContainer(String id) {
        String version = this.mods.get(id);
        if (version == null) return Optional.empty();
        // Each call builds a new container that holds only the version, while Fabric Loader
        // returns the same container with the mod's full metadata.
        Version v = () -> version;
        ModMetadata metadata = new ModMetadata() {
            @Override public Version getVersion() { return v; }
        };
        return Optional.of(() -> metadata);
    }

    @Override
    public boolean isModLoaded(String id) {
        return this.mods.containsKey(id);
    }

    @Override
    public Path getGameDir() {
        return Path.of(System.getProperty("fabric.gameDir", "run")).toAbsolutePath();
    }

    @Override
    public Path getConfigDir() {
        return getGameDir().resolve("config");
    }

    @Override
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> out = new ArrayList<>();
        for (Object o : this.entrypoints.getOrDefault(key, List.of())) out.add(type.cast(o));
        return out;
    }
}
