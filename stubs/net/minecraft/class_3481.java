/* Stand-in for Minecraft's class_3481 (BlockTags). */
package net.minecraft;

/**
 * Defines only the fire tag, unlike BlockTags.
 */
public final class class_3481 {
    public static final class_6862<class_2248> field_21952 = class_6862.method_40092(class_7924.field_41254, class_2960.method_60655("minecraft", "fire"));

    private class_3481() {
    }
}
