/* Stand-in for Minecraft's class_1767 (DyeColor): the 16 colors with id and name. */
package net.minecraft;

import java.util.Locale;

public enum class_1767 {
    field_7952, ORANGE, MAGENTA, LIGHT_BLUE, YELLOW, LIME, PINK, GRAY, LIGHT_GRAY, CYAN, PURPLE, BLUE, BROWN, GREEN, RED, BLACK;

    public int method_7789() {
        return ordinal();
    }

    /** The color with the id, white when out of range. */
    public static class_1767 method_7791(int id) {
        return id < 0 || id >= values().length ? field_7952 : values()[id];
    }

    public String method_7792() {
        return this == field_7952 ? "white" : name().toLowerCase(Locale.ROOT);
    }
}
