/* Stand-in for Minecraft's class_2378 (Registry): ids, keys and entries of one kind, plus tag contents. */
package net.minecraft;

import java.util.Optional;

public interface class_2378<T> extends Iterable<T> {
    static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T entry) {
        ((class_2370<V>) registry).add(id, entry);
        return entry;
    }

    static <T> class_6880.class_6883<T> method_47985(class_2378<T> registry, class_2960 id, T entry) {
        method_10230(registry, id, entry);
        return registry.method_40264(class_5321.method_29179(registry.method_30517(), id)).orElseThrow();
    }

    class_5321<? extends class_2378<T>> method_30517();

    /** The id of the entry, or null when it is not registered. */
    class_2960 method_10221(T entry);

    /** The entry with the id, or null. */
    T method_10223(class_2960 id);

    Optional<class_6880.class_6883<T>> method_40264(class_5321<T> key);

    /** The entry for the key; throws when it is missing. */
    default class_6880.class_6883<T> method_40290(class_5321<T> key) {
        return method_40264(key).orElseThrow(() -> new IllegalStateException("Missing key in " + method_30517() + ": " + key));
    }
}
