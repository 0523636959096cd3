/* Stand-in for Minecraft's class_5455 (DynamicRegistryManager): the registries of a running game (static ones plus data-driven ones). */
package net.minecraft;

import java.util.Map;

public final class class_5455 {
    private final Map<class_5321<?>, class_2378<?>> registries;

    /** Host: the static registries plus the given data-driven ones. */
    public class_5455(class_2378<?>... dynamic) {
        this.registries = new java.util.HashMap<>();
        for (class_2378<?> r : new class_2378<?>[]{class_7923.field_41178, class_7923.field_41175, class_7923.field_41177,
                class_7923.field_41174, class_7923.field_41172, class_7923.field_44687}) this.registries.put(r.method_30517(), r);
        for (class_2378<?> r : dynamic) this.registries.put(r.method_30517(), r);
    }

    @SuppressWarnings("unchecked")
    public <E> class_2378<E> method_30530(class_5321<? extends class_2378<? extends E>> key) {
        class_2378<?> registry = this.registries.get(key);
        if (registry == null) throw new IllegalStateException("Missing registry: " + key);
        return (class_2378<E>) registry;
    }
}
