/* Stand-in for Minecraft's class_2497 (NbtInt): an immutable NBT value, type id 3. */
package net.minecraft;

public record class_2497(int value) implements class_2520 {
    @Override
    public class_2520 method_10707() {
        return this;
    }

    @Override
    public byte method_10711() {
        return 3;
    }

    @Override
    public String toString() {
        return String.valueOf(this.value);
    }
}
