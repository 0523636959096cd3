/* Stand-in for Minecraft's class_2495 (NbtIntArray), type id 11. */
package net.minecraft;

import java.util.Arrays;

public final class class_2495 implements class_2520 {
    private final int[] value;

    /**
     * Copies the array here; the game's tag keeps and returns the caller's array itself.
     */
    public class_2495(int[] value) {
        this.value = value.clone();
    }

    public int[] method_10588() {
        return this.value.clone();
    }

    @Override
    public class_2520 method_10707() {
        return new class_2495(this.value);
    }

    @Override
    public byte method_10711() {
        return 11;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2495 a && Arrays.equals(a.value, this.value);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(this.value);
    }

    @Override
    public String toString() {
        return Arrays.toString(this.value);
    }
}
