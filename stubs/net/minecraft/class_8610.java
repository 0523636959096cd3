/* Stand-in for Minecraft's class_8610 (ServerConfigurationNetworkHandler): runs the configuration tasks one at a time; Fabric adds addTask/completeTask. */
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Queue;

import net.fabricmc.fabric.impl.networking.Connection;
import net.minecraft.server.MinecraftServer;

public class class_8610 extends class_8609 {
    private final Queue<class_8605> tasks = new ArrayDeque<>();
    private class_8605 current;

    public class_8610(MinecraftServer server, Connection connection) {
        super(server, connection);
    }

    public void addTask(class_8605 task) {
        this.tasks.add(task);
    }

    /** Ends the running task when the key is its key; the next one starts, or the phase ends when none is left. */
    public void completeTask(class_8605.class_8606 key) {
        if (this.current == null || !this.current.method_52375().equals(key)) {
            throw new IllegalStateException("Unexpected request for task finish, current task: " + (this.current == null ? null : this.current.method_52375()) + ", requested: " + key);
        }
        this.current = null;
        this.pollTask();
    }

    /** Host: starts the next task, or finishes configuration when there is none. */
    public void pollTask() {
        // A task still running makes this return, unlike the game, which throws.
        if (this.current != null || !this.connection.isOpen()) return;
        this.current = this.tasks.poll();
        if (this.current == null) {
            this.connection.finishConfiguration();
        } else {
            this.current.method_52376(this::method_14364);
        }
    }
}
