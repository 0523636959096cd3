/* Stand-in for Minecraft's class_4140 (MemoryModuleType): the brain memories the mod reads or forgets. */
package net.minecraft;

public final class class_4140<U> {
    public static final class_4140<class_1309> field_22355 = new class_4140<>("attack_target");
    public static final class_4140<Object> field_18445 = new class_4140<>("walk_target");
    public static final class_4140<Object> field_18446 = new class_4140<>("look_target");
    public static final class_4140<class_11> field_18449 = new class_4140<>("path");
    public static final class_4140<class_6670> field_18442 = new class_4140<>("visible_mobs");

    private final String id;

    private class_4140(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "minecraft:" + this.id;
    }
}
