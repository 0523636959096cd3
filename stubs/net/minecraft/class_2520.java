/* Stand-in for Minecraft's class_2520 (NBT element). */
package net.minecraft;

public interface class_2520 {
    /** Deep copy. */
    class_2520 method_10707();

    /** The type id (1 byte, 3 int, 4 long, 5 float, 6 double, 8 string, 9 list, 10 compound, 11 int array). */
    byte method_10711();
}
