/* Stand-in for Minecraft's class_4068 (Renderable). */
package net.minecraft;

public interface class_4068 {
    void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick);
}
