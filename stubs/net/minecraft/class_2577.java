/* Stand-in for Minecraft's class_2577 (DyedCarpetBlock). */
package net.minecraft;

public class class_2577 extends class_2248 {
    public class_2577(class_1767 color, class_4970.class_2251 settings) {
        // The color is dropped here, where Minecraft's carpet keeps it.
        super(settings);
    }
}
