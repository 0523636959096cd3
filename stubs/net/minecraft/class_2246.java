/* Stand-in for Minecraft's class_2246 (Blocks): the vanilla blocks the mod and the host name, registered as minecraft:<id>. */
package net.minecraft;

import java.util.EnumMap;
import java.util.Map;

/**
 * Most blocks here are plain blocks with no behavior, unlike the game's magma, cactus and campfire
 * classes; tag contents are bound by hand, where the game loads them from data packs.
 */
public final class class_2246 {
    public static final class_2248 field_10124 = register("air", new class_2248(class_4970.class_2251.method_9637().air()));
    public static final class_2248 field_10340 = register("stone", new class_2248(class_4970.class_2251.method_9637()));
    public static final class_2248 field_10183 = register("cake", new class_2272(class_4970.class_2251.method_9637()));
    public static final class_2248 field_10092 = register("magma_block", new class_2248(class_4970.class_2251.method_9637()));
    public static final class_2248 field_10029 = register("cactus", new class_2248(class_4970.class_2251.method_9637()));
    public static final class_2248 field_17350 = register("campfire", new class_2248(class_4970.class_2251.method_9637()));
    public static final class_2248 field_23860 = register("soul_campfire", new class_2248(class_4970.class_2251.method_9637()));
    public static final class_2248 field_27879 = register("powder_snow", new class_2248(class_4970.class_2251.method_9637().method_9634()));
    public static final class_2248 field_10036 = register("fire", new class_2248(class_4970.class_2251.method_9637().method_9634()));
    /** Host: the dyed carpets, minecraft:<color>_carpet. */
    public static final Map<class_1767, class_2248> CARPETS = new EnumMap<>(class_1767.class);

    static {
        for (class_1767 color : class_1767.values()) {
            CARPETS.put(color, register(color.method_7792() + "_carpet", new class_2577(color, class_4970.class_2251.method_9637())));
        }
        ((class_2370<class_2248>) class_7923.field_41175).bindTag(class_3481.field_21952, field_10036);
    }

    private class_2246() {
    }

    private static class_2248 register(String id, class_2248 block) {
        return class_2378.method_10230(class_7923.field_41175, class_2960.method_60655("minecraft", id), block);
    }
}
