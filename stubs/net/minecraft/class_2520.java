/* Stand-in for Minecraft's class_2520 (NBT element). */
package net.minecraft;

public interface class_2520 {
    /** Deep copy. */
    class_2520 method_10707();
}
