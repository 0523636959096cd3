/* Stand-in for Minecraft's class_3417 (SoundEvents): the vanilla sounds the mod plays. */
package net.minecraft;

/**
 * Holds only three sounds, unlike Minecraft's SoundEvents.
 */
public final class class_3417 {
    public static final class_3414 field_14788 = register("entity.player.attack.weak");
    public static final class_3414 field_20614 = register("entity.generic.eat");
    public static final class_3414 field_43155 = register("item.brush.brushing.generic");

    private class_3417() {
    }

    private static class_3414 register(String id) {
        class_2960 key = class_2960.method_60655("minecraft", id);
        return class_2378.method_10230(class_7923.field_41172, key, class_3414.method_47908(key));
    }
}
