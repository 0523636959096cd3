/* Stand-in for Minecraft's class_309 (KeyboardHandler): key events go to the open screen, otherwise to the key mappings. */
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public class class_309 {
    private final class_310 minecraft;

    public class_309(class_310 minecraft) {
        this.minecraft = minecraft;
    }

    public void method_1466(long window, int key, int scanCode, int action, int modifiers) {
        if (window != minecraft.method_22683().method_4490()) return;
        if (action == GLFW.GLFW_RELEASE) minecraft.method_22683().keysDown().remove(key);
        else minecraft.method_22683().keysDown().add(key);
        class_437 screen = minecraft.field_1755;
        if (screen != null) {
            if (action == GLFW.GLFW_RELEASE) screen.method_16803(key, scanCode, modifiers);
            else screen.method_25404(key, scanCode, modifiers);
        } else if (action != GLFW.GLFW_REPEAT) {
            // Escape gets no special case here, whereas Minecraft opens the pause menu for it.
            class_304.set(key, action == GLFW.GLFW_PRESS);
        }
    }
}
