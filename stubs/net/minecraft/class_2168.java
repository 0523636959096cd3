/* Stand-in for Minecraft's class_2168 (ServerCommandSource): who runs a command, with a permission level; feedback is logged. */
package net.minecraft;

import java.util.function.Supplier;

import net.minecraft.client.main.Trace;

public class class_2168 {
    private final String name;
    private final int level;

    /** Host: a source with the name shown in its feedback and its permission level. */
    public class_2168(String name, int level) {
        this.name = name;
        this.level = level;
    }

    public boolean method_9259(int level) {
        return this.level >= level;
    }

    /**
     * broadcastToOps is ignored here; Minecraft also tells operators.
     */
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        Trace.log("command", this.name + ": " + feedback.get().getString());
    }

    public void method_9213(class_2561 message) {
        Trace.log("command", this.name + ": error: " + message.getString());
    }
}
