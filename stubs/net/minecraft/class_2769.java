/* Stand-in for Minecraft's class_2769 (Property): a named block state property with its possible values. */
package net.minecraft;

import java.util.Collection;

/**
 * No equals by name and type here, unlike Minecraft.
 */
public abstract class class_2769<T extends Comparable<T>> {
    private final String name;
    private final Class<T> type;

    protected class_2769(String name, Class<T> type) {
        this.name = name;
        this.type = type;
    }

    public abstract Collection<T> method_11898();

    T cast(Comparable<?> value) {
        return this.type.cast(value);
    }

    @Override
    public String toString() {
        return this.name;
    }
}
