/* Stand-in for Minecraft's class_7924 (RegistryKeys). */
package net.minecraft;

/**
 * Declares only eight registry keys, where Minecraft's RegistryKeys declares many more, one for
 * each of its registries.
 */
public final class class_7924 {
    public static final class_5321<class_2378<class_1792>> field_41197 = class_5321.method_29180(class_2960.method_60655("minecraft", "item"));
    public static final class_5321<class_2378<class_2248>> field_41254 = class_5321.method_29180(class_2960.method_60655("minecraft", "block"));
    public static final class_5321<class_2378<class_1299<?>>> field_41266 = class_5321.method_29180(class_2960.method_60655("minecraft", "entity_type"));
    public static final class_5321<class_2378<class_1291>> field_41208 = class_5321.method_29180(class_2960.method_60655("minecraft", "mob_effect"));
    public static final class_5321<class_2378<class_3414>> field_41225 = class_5321.method_29180(class_2960.method_60655("minecraft", "sound_event"));
    public static final class_5321<class_2378<class_1761>> field_44688 = class_5321.method_29180(class_2960.method_60655("minecraft", "creative_mode_tab"));
    public static final class_5321<class_2378<class_1937>> field_41223 = class_5321.method_29180(class_2960.method_60655("minecraft", "dimension"));
    public static final class_5321<class_2378<class_8110>> field_42534 = class_5321.method_29180(class_2960.method_60655("minecraft", "damage_type"));

    private class_7924() {
    }
}
