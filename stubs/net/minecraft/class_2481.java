/* Stand-in for Minecraft's class_2481 (NbtByte): an immutable NBT value, type id 1. */
package net.minecraft;

public record class_2481(byte value) implements class_2520 {
    @Override
    public class_2520 method_10707() {
        return this;
    }

    @Override
    public byte method_10711() {
        return 1;
    }

    @Override
    public String toString() {
        // Bare value, where Minecraft prints SNBT such as 1b.
        return String.valueOf(this.value);
    }
}
