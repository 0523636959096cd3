/* Stand-in for Minecraft's class_2499 (NbtList), type id 9. */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public final class class_2499 implements class_2520 {
    private final List<class_2520> values = new ArrayList<>();

    /** Host: a list of doubles (or floats when all values are floats). */
    static class_2499 of(double... values) {
        class_2499 list = new class_2499();
        for (double v : values) list.values.add(new class_2489(v));
        return list;
    }

    static class_2499 of(float... values) {
        class_2499 list = new class_2499();
        for (float v : values) list.values.add(new class_2494(v));
        return list;
    }

    /**
     * Takes any element type; the game's list throws when the type differs from the type it
     * already holds.
     */
    public boolean add(class_2520 element) {
        return this.values.add(element);
    }

    public int size() {
        return this.values.size();
    }

    public class_2520 get(int index) {
        return this.values.get(index);
    }

    /**
     * A negative index throws here, while the game returns 0.0.
     */
    public double method_10611(int index) {
        return index < this.values.size() && this.values.get(index) instanceof class_2489 d ? d.value() : 0.0;
    }

    public float method_10604(int index) {
        return index < this.values.size() && this.values.get(index) instanceof class_2494 f ? f.value() : 0.0F;
    }

    /** Element type id (0 when empty). */
    public byte method_10601() {
        return this.values.isEmpty() ? 0 : this.values.getFirst().method_10711();
    }

    @Override
    public class_2520 method_10707() {
        class_2499 copy = new class_2499();
        this.values.forEach(v -> copy.values.add(v.method_10707()));
        return copy;
    }

    @Override
    public byte method_10711() {
        return 9;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2499 l && l.values.equals(this.values);
    }

    @Override
    public int hashCode() {
        return this.values.hashCode();
    }

    @Override
    public String toString() {
        return this.values.toString();
    }
}
