/*
 * Wraps each given reload listener in a Fabric identifiable listener, registers it through
 * ResourceManagerHelper, and passes the reload call through unchanged with all six arguments.
 */
package com.github.QuadaNo.moreanimation.platform.client;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.fabricmc.fabric.api.resource.IdentifiableResourceReloadListener;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.minecraft.class_2960;
import net.minecraft.class_3264;
import net.minecraft.class_3300;
import net.minecraft.class_3302;
import net.minecraft.class_3695;

public final class RegisterClientReloadListenersEvent {
    /**
     * Makes ids unique per instance: the first listener gets moreanimation:reload_0, the next
     * reload_1, and so on, while a new instance starts again at 0.
     */
    private int index;

    public void registerReloadListener(class_3302 listener) {
        class_2960 id = class_2960.method_60655("moreanimation", "reload_" + this.index++);
        ResourceManagerHelper.get(class_3264.field_14188).registerReloadListener(new IdentifiableResourceReloadListener() {
            @Override
            public class_2960 getFabricId() {
                return id;
            }

            @Override
            public CompletableFuture<Void> method_25931(class_3302.class_4045 barrier, class_3300 manager, class_3695 preparationProfiler, class_3695 reloadProfiler, Executor background, Executor game) {
                return listener.method_25931(barrier, manager, preparationProfiler, reloadProfiler, background, game);
            }
        });
    }
}
