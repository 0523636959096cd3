/* Stand-in for Minecraft's class_2591 (BlockEntityType). */
package net.minecraft;

public final class class_2591<T extends class_2586> {
    private final String id;

    /** Host: a type with its id. */
    public class_2591(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return this.id;
    }
}
