/* Stand-in for Minecraft's class_290 (DefaultVertexFormat). */
package net.minecraft;

public class class_290 {
    public static final class_293 field_1576 = new class_293("position_color");
}
