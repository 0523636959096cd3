/* Stand-in for Minecraft's class_2680 (BlockState): a block with property values. */
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_2680 {
    private final class_2248 block;
    private final Map<class_2769<?>, Comparable<?>> values;

    class_2680(class_2248 block, Map<class_2769<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    public class_2248 method_26204() {
        return this.block;
    }

    public boolean method_27852(class_2248 block) {
        return this.block == block;
    }

    public boolean method_26164(class_6862<class_2248> tag) {
        return ((class_2370<class_2248>) class_7923.field_41175).isIn(this.block, tag);
    }

    public boolean method_26215() {
        return this.block.isAir();
    }

    public <T extends Comparable<T>> T method_11654(class_2769<T> property) {
        Comparable<?> value = this.values.get(property);
        if (value == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + this.block);
        return property.cast(value);
    }

    public <T extends Comparable<T>, V extends T> class_2680 method_11657(class_2769<T> property, V value) {
        if (!this.values.containsKey(property)) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + this.block);
        // Builds a new instance on each call and accepts any value; the game returns one shared
        // state for each combination, so == holds there but not here, and it rejects values the
        // property does not allow.
        Map<class_2769<?>, Comparable<?>> copy = new LinkedHashMap<>(this.values);
        copy.put(property, value);
        return new class_2680(this.block, copy);
    }

    public class_3610 method_26227() {
        // Always empty here, even for water.
        return class_3610.EMPTY;
    }

    public class_265 method_26220(class_1922 world, class_2338 pos) {
        return this.block.collidable() ? class_265.ofHeight(this.block.settings.height) : class_265.EMPTY;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2680 s && s.block == this.block && s.values.equals(this.values);
    }

    @Override
    public int hashCode() {
        return this.block.hashCode() * 31 + this.values.hashCode();
    }

    @Override
    public String toString() {
        return this.block + (this.values.isEmpty() ? "" : this.values.toString());
    }
}
