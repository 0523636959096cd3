/* Stand-in for Minecraft's class_2489 (NbtDouble): an immutable NBT value, type id 6. */
package net.minecraft;

public record class_2489(double value) implements class_2520 {
    @Override
    public class_2520 method_10707() {
        return this;
    }

    @Override
    public byte method_10711() {
        return 6;
    }

    @Override
    public String toString() {
        // Bare value, where Minecraft appends d.
        return String.valueOf(this.value);
    }
}
