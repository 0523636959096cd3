/* Stand-in for Minecraft's class_1802 (Items): the vanilla items the mod and the host name, registered as minecraft:<id>. */
package net.minecraft;

public final class class_1802 {
    public static final class_1792 field_8162 = register("air", new class_1747(class_2246.field_10124, new class_1792.class_1793()));
    public static final class_1792 field_17534 = register("cake", new class_1747(class_2246.field_10183, new class_1792.class_1793().method_7889(1)));
    /**
     * A plain item in this stub; in Minecraft tnt is a block item that places the TNT block.
     */
    public static final class_1792 field_8626 = register("tnt", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8056 = register("tnt_minecart", new class_1792(new class_1792.class_1793().method_7889(1)));
    public static final class_1792 field_8426 = register("paper", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8884 = register("feather", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8868 = register("shears", new class_1792(new class_1792.class_1793().method_7889(1)));
    public static final class_1792 field_8858 = register("string", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8279 = register("apple", new class_1792(new class_1792.class_1793().method_19265(new class_4174(4, 2.4F))));
    public static final class_1792 field_8091 = register("wooden_sword", new class_1829(new class_1792.class_1793()));
    /** Host: the lead a player leashes a mob with (class_1308.method_5688). */
    public static final class_1792 LEAD = register("lead", new class_1792(new class_1792.class_1793()));
    /** Host: a food on the maid mod's meal block lists. */
    public static final class_1792 ROTTEN_FLESH = register("rotten_flesh", new class_1792(new class_1792.class_1793().method_19265(new class_4174(4, 0.8F))));

    static {
        class_2246.CARPETS.forEach((color, block) -> register(color.method_7792() + "_carpet", new class_1747(block, new class_1792.class_1793())));
        ((class_2370<class_1792>) class_7923.field_41178).bindTag(class_3489.field_42611, field_8091);
    }

    private class_1802() {
    }

    private static class_1792 register(String id, class_1792 item) {
        return class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("minecraft", id), item);
    }
}
