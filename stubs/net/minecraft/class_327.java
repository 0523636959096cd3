/* Stand-in for Minecraft's class_327 (Font): fixed-width text metrics. */
package net.minecraft;

public class class_327 {
    /**
     * Fixed width here, unlike Minecraft's per-glyph widths.
     */
    public int method_1727(String text) {
        return text.length() * 6;
    }
}
