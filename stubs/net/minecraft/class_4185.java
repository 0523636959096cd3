/* Stand-in for Minecraft's class_4185 (Button): a widget that runs its action when clicked. */
package net.minecraft;

/**
 * Enter and space do not press it here, unlike Minecraft's buttons, which press on those keys when
 * focused.
 */
public class class_4185 extends class_339 {
    private final class_4241 onPress;

    protected class_4185(int x, int y, int width, int height, class_2561 message, class_4241 onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public static class_7840 method_46430(class_2561 message, class_4241 onPress) {
        return new class_7840(message, onPress);
    }

    @Override
    public void method_25348(double mouseX, double mouseY) {
        onPress.method_25306(this);
    }

    @Override
    protected void method_48579(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        // Fills plain boxes instead of drawing Minecraft's button textures.
        graphics.method_25294(method_46426(), method_46427(), method_46426() + field_22758, method_46427() + field_22759,
                field_22763 ? 0xff6f6f6f : 0xff2f2f2f);
        graphics.method_27534(class_310.method_1551().field_1772, method_25369(), method_46426() + field_22758 / 2,
                method_46427() + (field_22759 - 8) / 2, field_22763 ? 0xffffff : 0xa0a0a0);
    }

    @Override
    protected void method_47399(class_6382 output) {
        method_37021(output);
    }

    /* Stand-in for class_4185.class_4241 (Button.OnPress). */
    public interface class_4241 {
        void method_25306(class_4185 button);
    }

    /* Stand-in for class_4185.class_7840 (Button.Builder). */
    public static class class_7840 {
        private final class_2561 message;
        private final class_4241 onPress;
        private int x, y, width = 150, height = 20;

        class_7840(class_2561 message, class_4241 onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public class_7840 method_46434(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public class_4185 method_46431() {
            return new class_4185(x, y, width, height, message, onPress);
        }
    }
}
