/* Stand-in for Minecraft's class_2689 (StateManager): only its builder, which collects a block's properties. */
package net.minecraft;

import java.util.Collections;
import java.util.List;

public final class class_2689 {
    private class_2689() {
    }

    public static final class class_2690<O, S> {
        private final List<class_2769<?>> properties;

        class_2690(List<class_2769<?>> properties) {
            this.properties = properties;
        }

        public class_2690<O, S> method_11667(class_2769<?>... properties) {
            // No checks here, where Minecraft rejects duplicate property names.
            Collections.addAll(this.properties, properties);
            return this;
        }
    }
}
