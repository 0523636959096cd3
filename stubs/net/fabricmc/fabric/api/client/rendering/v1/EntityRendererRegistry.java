/* Stand-in for Fabric API's EntityRendererRegistry: renderer providers by entity type. */
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_5617;

public final class EntityRendererRegistry {
    private static final Map<class_1299<?>, class_5617<?>> PROVIDERS = new LinkedHashMap<>();

    private EntityRendererRegistry() {
    }

    public static <E extends class_1297> void register(class_1299<? extends E> type, class_5617<E> provider) {
        PROVIDERS.put(type, provider);
    }

    /** The registered providers (host: the entity render dispatcher creates its renderers from them). */
    public static Map<class_1299<?>, class_5617<?>> providers() {
        return PROVIDERS;
    }
}
