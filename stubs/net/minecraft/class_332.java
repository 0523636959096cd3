/* Stand-in for Minecraft's class_332 (GuiGraphics): records and logs the text, items and shapes drawn. */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.main.Trace;

public class class_332 {
    private final List<String> drawn = new ArrayList<>();

    private int text(class_327 font, String text, int x, int y, int color) {
        String line = "text " + x + "," + y + " " + text;
        drawn.add(line);
        Trace.log("screen", line);
        return x + font.method_1727(text);
    }

    /** Everything drawn through this object, in order (host). */
    public List<String> drawn() {
        return drawn;
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        drawn.add("fill " + x1 + "," + y1 + " " + x2 + "," + y2 + " #" + Integer.toHexString(color));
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
        String line = "item " + x + "," + y + " " + stack;
        drawn.add(line);
        Trace.log("screen", line);
    }

    public void method_51438(class_327 font, class_2561 text, int x, int y) {
        String line = "tooltip " + x + "," + y + " " + text.getString();
        drawn.add(line);
        Trace.log("screen", line);
    }
}
