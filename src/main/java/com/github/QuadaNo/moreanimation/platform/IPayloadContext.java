package com.github.QuadaNo.moreanimation.platform;

import java.util.concurrent.Executor;

import net.minecraft.class_1657;
import net.minecraft.class_2598;

/**
 * Payload handler context: the player involved, the packet direction and an
 * executor used for deferred work.
 */
public record IPayloadContext(class_1657 player, class_2598 flow, Executor executor) {

    /** Runs the task on this context's executor. */
    public void enqueueWork(Runnable task) {
        // The executor decides which thread runs the task; callers use this to move work off the
        // network thread.
        executor.execute(task);
    }
}
