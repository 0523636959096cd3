/*
 * Bundles the sending player with an executor; enqueueWork hands a task to that executor
 * unchanged.
 */
package com.github.QuadaNo.moreanimation.platform;

import java.util.concurrent.Executor;

import net.minecraft.class_3222;

public record PacketContext(class_3222 sender, Executor executor) {
    public class_3222 getSender() {return sender;}

    public void enqueueWork(Runnable task) {executor.execute(task);}

}
