/* Stand-in for Minecraft's class_437 (Screen): a titled set of widgets that receives input while open. */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.glfw.GLFW;

public abstract class class_437 implements class_4068, class_364 {
    protected final class_2561 field_22785;
    protected class_310 field_22787;
    protected class_327 field_22793;
    public int field_22789;
    public int field_22790;
    private final List<class_4068> field_33816 = new ArrayList<>();
    private final List<class_364> children = new ArrayList<>();
    private class_364 focused;
    private boolean dragging;

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    public class_2561 method_25440() {
        return field_22785;
    }

    /** Sets the screen up for the given size and (re)builds its widgets. */
    public final void method_25423(class_310 minecraft, int width, int height) {
        this.field_22787 = minecraft;
        this.field_22793 = minecraft.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        field_33816.clear();
        children.clear();
        focused = null;
        method_25426();
    }

    protected void method_25426() {
    }

    protected <T extends class_364 & class_4068> T method_37063(T widget) {
        field_33816.add(widget);
        children.add(widget);
        return widget;
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        method_25420(graphics, mouseX, mouseY, partialTick);
        for (class_4068 renderable : field_33816) renderable.method_25394(graphics, mouseX, mouseY, partialTick);
    }

    public void method_25420(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        // Draws nothing, because fill is empty in this stub, while Minecraft's Screen draws a
        // dimmed background.
        graphics.method_25294(0, 0, field_22789, field_22790, 0xc0101010);
    }

    public void method_25395(class_364 focused) {
        this.focused = focused;
    }

    public void method_25398(boolean dragging) {
        this.dragging = dragging;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        for (class_364 child : children) {
            if (child.method_25402(mouseX, mouseY, button)) {
                method_25395(child);
                if (button == 0) method_25398(true);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        method_25398(false);
        return focused != null && focused.method_25406(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return focused != null && dragging && button == 0 && focused.method_25403(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean method_25404(int key, int scanCode, int modifiers) {
        // Closes on Escape without checking method_25421, unlike Minecraft's Screen, which closes
        // only when that returns true.
        if (key == GLFW.GLFW_KEY_ESCAPE) {
            method_25419();
            return true;
        }
        return focused != null && focused.method_25404(key, scanCode, modifiers);
    }

    public void method_25419() {
        field_22787.method_1507(null);
    }

    public void method_25432() {
    }

    public boolean method_25421() {
        return true;
    }
}
