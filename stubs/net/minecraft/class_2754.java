/* Stand-in for Minecraft's class_2754 (EnumProperty). */
package net.minecraft;

import java.util.Collection;
import java.util.List;

public class class_2754<T extends Enum<T>> extends class_2769<T> {
    private final List<T> values;

    protected class_2754(String name, Class<T> type, List<T> values) {
        super(name, type);
        this.values = List.copyOf(values);
    }

    public static <T extends Enum<T>> class_2754<T> method_11850(String name, Class<T> type) {
        return new class_2754<>(name, type, List.of(type.getEnumConstants()));
    }

    @Override
    public Collection<T> method_11898() {
        return this.values;
    }
}
