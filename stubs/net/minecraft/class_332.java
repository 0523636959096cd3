/* Stand-in for Minecraft's class_332 (GuiGraphics): logs the text and items drawn; shapes are not drawn. */
package net.minecraft;

import net.minecraft.client.main.Trace;

public class class_332 {
    /**
     * Logs the text instead of rendering it and ignores color and shadow, unlike Minecraft's
     * GuiGraphics.
     */
    private int text(class_327 font, String text, int x, int y, int color) {
        Trace.log("screen", "text " + x + "," + y + " " + text);
        return x + font.method_1727(text);
    }

    /**
     * Fills nothing here, while Minecraft's GuiGraphics fills the rectangle.
     */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
    }

    public int method_51439(class_327 font, class_2561 text, int x, int y, int color, boolean shadow) {
        return text(font, text.getString(), x, y, color);
    }

    public int method_51433(class_327 font, String text, int x, int y, int color, boolean shadow) {
        return text(font, text, x, y, color);
    }

    public int method_27535(class_327 font, class_2561 text, int x, int y, int color) {
        return text(font, text.getString(), x, y, color);
    }

    public int method_25303(class_327 font, String text, int x, int y, int color) {
        return text(font, text, x, y, color);
    }

    public void method_27534(class_327 font, class_2561 text, int centerX, int y, int color) {
        String string = text.getString();
        text(font, string, centerX - font.method_1727(string) / 2, y, color);
    }

    public void method_51427(class_1799 stack, int x, int y) {
        Trace.log("screen", "item " + x + "," + y + " " + stack);
    }

    public void method_51438(class_327 font, class_2561 text, int x, int y) {
        Trace.log("screen", "tooltip " + x + "," + y + " " + text.getString());
    }
}
