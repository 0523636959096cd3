/* Stand-in for Minecraft's class_4095 (Brain): memories by type. */
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class class_4095<E extends class_1309> {
    private final Map<class_4140<?>, Object> memories = new HashMap<>();

    public boolean method_18896(class_4140<?> type) {
        return this.memories.containsKey(type);
    }

    @SuppressWarnings("unchecked")
    public <U> Optional<U> method_18904(class_4140<U> type) {
        // Gives empty for an unknown type here, while Minecraft's Brain throws for unregistered
        // memory types.
        return Optional.ofNullable((U) this.memories.get(type));
    }

    public <U> void method_18878(class_4140<U> type, U value) {
        if (value == null) this.memories.remove(type);
        else this.memories.put(type, value);
    }

    public <U> void method_18875(class_4140<U> type) {
        this.memories.remove(type);
    }
}
