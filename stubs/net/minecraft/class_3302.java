/* Stand-in for Minecraft's class_3302 (PreparableReloadListener): reloads in a preparation and an apply stage. */
package net.minecraft;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

public interface class_3302 {
    CompletableFuture<Void> method_25931(class_4045 barrier, class_3300 manager, class_3695 preparationProfiler,
                                         class_3695 reloadProfiler, Executor background, Executor game);

    /* Stand-in for class_3302.class_4045 (PreparationBarrier): waits for every listener's preparation. */
    interface class_4045 {
        <T> CompletableFuture<T> method_18352(T prepared);
    }
}
