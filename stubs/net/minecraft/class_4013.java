/* Stand-in for Minecraft's class_4013 (ResourceManagerReloadListener): a reload listener that only applies, on the game executor. */
package net.minecraft;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

public interface class_4013 extends class_3302 {
    void method_14491(class_3300 manager);

    @Override
    default CompletableFuture<Void> method_25931(class_3302.class_4045 barrier, class_3300 manager, class_3695 preparationProfiler,
                                                class_3695 reloadProfiler, Executor background, Executor game) {
        return barrier.method_18352((Void) null).thenRunAsync(() -> method_14491(manager), game);
    }
}
