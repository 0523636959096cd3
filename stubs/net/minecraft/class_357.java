/* Stand-in for Minecraft's class_357 (AbstractSliderButton): a 0..1 value set by clicking or dragging along the widget. */
package net.minecraft;

/**
 * Ignores arrow keys, unlike Minecraft's AbstractSliderButton, which moves the value with left and
 * right.
 */
public abstract class class_357 extends class_339 {
    protected double field_22753;

    public class_357(int x, int y, int width, int height, class_2561 message, double value) {
        super(x, y, width, height, message);
        this.field_22753 = value;
    }

    protected abstract void method_25346();

    protected abstract void method_25344();

    private void setValueFromMouse(double mouseX) {
        double value = Math.max(0.0, Math.min(1.0, (mouseX - (method_46426() + 4)) / (field_22758 - 8)));
        if (value != field_22753) {
            field_22753 = value;
            method_25344();
        }
        method_25346();
    }

    @Override
    public void method_25348(double mouseX, double mouseY) {
        setValueFromMouse(mouseX);
    }

    @Override
    protected void method_25349(double mouseX, double mouseY, double dragX, double dragY) {
        setValueFromMouse(mouseX);
    }

    @Override
    protected void method_48579(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        // Fills plain boxes instead of drawing Minecraft's slider textures.
        int handle = method_46426() + (int) (field_22753 * (field_22758 - 8));
        graphics.method_25294(method_46426(), method_46427(), method_46426() + field_22758, method_46427() + field_22759, 0xff2f2f2f);
        graphics.method_25294(handle, method_46427(), handle + 8, method_46427() + field_22759, 0xffc0c0c0);
        graphics.method_27534(class_310.method_1551().field_1772, method_25369(), method_46426() + field_22758 / 2,
                method_46427() + (field_22759 - 8) / 2, 0xffffff);
    }

    @Override
    protected void method_47399(class_6382 output) {
        method_37021(output);
    }
}
