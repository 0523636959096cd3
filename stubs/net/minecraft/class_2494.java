/* Stand-in for Minecraft's class_2494 (NbtFloat): an immutable NBT value, type id 5. */
package net.minecraft;

public record class_2494(float value) implements class_2520 {
    @Override
    public class_2520 method_10707() {
        return this;
    }

    @Override
    public byte method_10711() {
        return 5;
    }

    @Override
    public String toString() {
        // Bare value, where Minecraft appends f.
        return String.valueOf(this.value);
    }
}
