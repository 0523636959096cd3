/* Stand-in for Minecraft's class_339 (AbstractWidget): a box on a screen with a message, clickable when active and visible. */
package net.minecraft;

public abstract class class_339 implements class_4068, class_364 {
    protected int field_22758;
    protected int field_22759;
    private int x;
    private int y;
    private class_2561 message;
    public boolean field_22763 = true;
    public boolean field_22764 = true;

    public class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.field_22758 = width;
        this.field_22759 = height;
        this.message = message;
    }

    public int method_46426() {
        return x;
    }

    public int method_46427() {
        return y;
    }

    public class_2561 method_25369() {
        return message;
    }

    public void method_25355(class_2561 message) {
        this.message = message;
    }

    @Override
    public final void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        if (field_22764) method_48579(graphics, mouseX, mouseY, partialTick);
    }

    protected abstract void method_48579(class_332 graphics, int mouseX, int mouseY, float partialTick);

    protected abstract void method_47399(class_6382 output);

    protected void method_37021(class_6382 output) {
    }

    /** Called when a left click lands on the widget. */
    public void method_25348(double mouseX, double mouseY) {
    }

    /** Called while the widget is dragged with the left button. */
    protected void method_25349(double mouseX, double mouseY, double dragX, double dragY) {
    }

    @Override
    public boolean method_25405(double mouseX, double mouseY) {
        return field_22763 && field_22764 && mouseX >= x && mouseY >= y && mouseX < x + field_22758 && mouseY < y + field_22759;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Plays no click sound here, while Minecraft's AbstractWidget plays one before calling
        // method_25348.
        if (button != 0 || !method_25405(mouseX, mouseY)) return false;
        method_25348(mouseX, mouseY);
        return true;
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (button != 0) return false;
        method_25349(mouseX, mouseY, dragX, dragY);
        return true;
    }
}
