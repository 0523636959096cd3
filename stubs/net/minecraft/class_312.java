/* Stand-in for Minecraft's class_312 (MouseHandler): cursor position and button events, sent to the open screen in GUI coordinates. */
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public class class_312 {
    private final class_310 minecraft;
    private double x;
    private double y;
    private int heldButton = -1;

    public class_312(class_310 minecraft) {
        this.minecraft = minecraft;
    }

    public double method_1603() {
        return x;
    }

    public double method_1604() {
        return y;
    }

    private double guiX(double x) {
        class_1041 window = minecraft.method_22683();
        return x * window.method_4486() / window.method_4480();
    }

    private double guiY(double y) {
        class_1041 window = minecraft.method_22683();
        return y * window.method_4502() / window.method_4507();
    }

    public void method_1601(long window, int button, int action, int modifiers) {
        if (window != minecraft.method_22683().method_4490()) return;
        heldButton = action == GLFW.GLFW_PRESS ? button : -1;
        class_437 screen = minecraft.field_1755;
        // With no screen open, Minecraft presses the key mappings bound to the button; this stub
        // does nothing.
        if (screen != null) {
            if (action == GLFW.GLFW_PRESS) screen.method_25402(guiX(x), guiY(y), button);
            else screen.method_25406(guiX(x), guiY(y), button);
        }
    }

    /** The cursor moved, in window pixels; drags the open screen while a button is held. */
    public void method_1600(long window, double x, double y) {
        if (window != minecraft.method_22683().method_4490()) return;
        double dx = x - this.x, dy = y - this.y;
        this.x = x;
        this.y = y;
        class_437 screen = minecraft.field_1755;
        if (screen != null && heldButton >= 0) screen.method_25403(guiX(x), guiY(y), heldButton, guiX(dx), guiY(dy));
    }
}
