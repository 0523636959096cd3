/* Stand-in for Minecraft's class_1294 (StatusEffects): the vanilla effects the host uses, registered as references. */
package net.minecraft;

/**
 * Only these three effects are registered here, whereas the game registers every vanilla effect.
 */
public final class class_1294 {
    public static final class_6880<class_1291> POISON = register("poison", new class_1291(class_4081.field_18272, false));
    public static final class_6880<class_1291> INSTANT_DAMAGE = register("instant_damage", new class_1291(class_4081.field_18272, true));
    public static final class_6880<class_1291> REGENERATION = register("regeneration", new class_1291(class_4081.field_18271, false));

    private class_1294() {
    }

    private static class_6880<class_1291> register(String id, class_1291 effect) {
        return class_2378.method_47985(class_7923.field_41174, class_2960.method_60655("minecraft", id), effect);
    }
}
