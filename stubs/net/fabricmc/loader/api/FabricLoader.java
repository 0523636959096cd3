/* Stand-in for Fabric Loader's net.fabricmc.loader.api.FabricLoader: the members the mod calls. */
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.impl.FabricLoaderImpl;

public interface FabricLoader {
    static FabricLoader getInstance() {
        return FabricLoaderImpl.INSTANCE;
    }

    EnvType getEnvironmentType();

    boolean isDevelopmentEnvironment();

    Optional<ModContainer> getModContainer(String id);

    boolean isModLoaded(String id);

    Path getGameDir();

    Path getConfigDir();

    <T> List<T> getEntrypoints(String key, Class<T> type);
}
