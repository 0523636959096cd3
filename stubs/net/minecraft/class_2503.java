/* Stand-in for Minecraft's class_2503 (NbtLong): an immutable NBT value, type id 4. */
package net.minecraft;

public record class_2503(long value) implements class_2520 {
    @Override
    public class_2520 method_10707() {
        return this;
    }

    @Override
    public byte method_10711() {
        return 4;
    }

    @Override
    public String toString() {
        // Bare value, where Minecraft appends L.
        return String.valueOf(this.value);
    }
}
