/* Stand-in for Minecraft's class_2170 (CommandManager): the server's command dispatcher. */
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class class_2170 {
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

    public static LiteralArgumentBuilder<class_2168> method_9247(String literal) {
        return LiteralArgumentBuilder.literal(literal);
    }

    public CommandDispatcher<class_2168> method_9235() {
        return this.dispatcher;
    }

    /** Runs a command line (leading "/" optional); syntax errors go to the source as errors. */
    public void method_44252(class_2168 source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        // Other exceptions propagate here; Minecraft catches and reports them too.
        try {
            this.dispatcher.execute(line, source);
        } catch (CommandSyntaxException e) {
            source.method_9213(class_2561.method_43470(e.getMessage() + ": " + line));
        }
    }

    public enum class_5364 {
        field_25419,
        field_25420,
        field_25421
    }
}
