/* Stand-in for Minecraft's class_2741 (Properties): the shared block state properties. */
package net.minecraft;

public final class class_2741 {
    public static final class_2753 field_12481 = class_2753.method_11845("facing", class_2350.field_11043, class_2350.field_11035, class_2350.field_11039, class_2350.field_11034);
    public static final class_2754<class_2742> field_12483 = class_2754.method_11850("part", class_2742.class);
    public static final class_2758 field_12537 = class_2758.method_11867("bites", 0, 6);

    private class_2741() {
    }
}
