/*
 * Optionally hooks into the firstperson mod so its body rendering is suppressed while grooming.
 * register runs at most once. It implements the mod's handler interface with a dynamic proxy and
 * passes it to the mod's registration method, all by reflection, and any lookup or link failure
 * only logs a warning.
 */
package com.github.QuadaNo.moreanimation.groom;

import java.lang.reflect.Proxy;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;

import org.apache.logging.log4j.LogManager;

final class GroomingFirstPerson {
    private static boolean registered;

    static void register() {
        if (registered) return;
        // Set before the mod check, so later calls return at once even when the mod is absent.
        registered = true;
        if (!FabricLoader.getInstance().isModLoaded("firstperson")) return;
        try {
            // Hides the first-person body while the grooming screen is open, resolved by reflection.
            var handlerType = Class.forName("dev.tr7zw.firstperson.api.ActivationHandler");
            var handler = Proxy.newProxyInstance(handlerType.getClassLoader(), new Class<?>[]{handlerType},
                    (proxy, method, args) -> switch (method.getName()) {
                        case "preventFirstperson" ->
                                GroomingClient.own() != null && class_310.method_1551().field_1755 instanceof GroomingScreen;
                        // Identity-based equals, hashCode and toString keep the proxy's Object
                        // methods consistent with each other.
                        case "equals" -> proxy == args[0];
                        case "hashCode" -> System.identityHashCode(proxy);
                        case "toString" -> "MoreAnimationGroomingView";
                        default -> null;
                    });
            var api = Class.forName("dev.tr7zw.firstperson.api.FirstPersonAPI");
            var register = api.getMethod("registerPlayerHandler", handlerType);
            register.invoke(null, handler);
        } catch (final ReflectiveOperationException | LinkageError exception) {
            LogManager.getLogger().warn("梳理视角的可选第一人称身体隐藏不可用", exception);
        }
    }
}
