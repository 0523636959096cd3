/* Stand-in for Minecraft's class_2519 (NbtString): an immutable NBT value, type id 8. */
package net.minecraft;

public record class_2519(String value) implements class_2520 {
    @Override
    public class_2520 method_10707() {
        return this;
    }

    @Override
    public byte method_10711() {
        return 8;
    }

    @Override
    public String toString() {
        // Bare text, where Minecraft quotes and escapes it.
        return String.valueOf(this.value);
    }
}
