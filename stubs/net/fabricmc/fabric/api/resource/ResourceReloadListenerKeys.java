/* Stand-in for Fabric API's ResourceReloadListenerKeys: ids of the game's own reload listeners. */
package net.fabricmc.fabric.api.resource;

import net.minecraft.class_2960;

public final class ResourceReloadListenerKeys {
    public static final class_2960 MODELS = class_2960.method_60655("minecraft", "models");

    private ResourceReloadListenerKeys() {
    }
}
