/* Stand-in for Minecraft's class_1299 (EntityType): factory, spawn group, dimensions, tracking range, id. */
package net.minecraft;

public class class_1299<T extends class_1297> {
    public static final class_1299<class_3222> field_6097 = class_1300.<class_3222>method_5903((type, level) -> null, class_1311.field_17715)
            .method_17687(0.6F, 1.8F).method_27299(32).method_5905("player");
    public static final class_1299<class_1542> field_6052 = class_1300.<class_1542>method_5903(class_1542::new, class_1311.field_17715)
            .method_17687(0.25F, 0.25F).method_27299(6).method_5905("item");
    /** Host: the vanilla mobs the examples spawn, registered as minecraft:pig and minecraft:warden. */
    public static final class_1299<class_1452> PIG = class_2378.method_10230(class_7923.field_41177, class_2960.method_60655("minecraft", "pig"),
            class_1300.<class_1452>method_5903(class_1452::new, class_1311.field_6294).method_17687(0.9F, 0.9F).method_27299(10).method_5905("minecraft:pig"));
    public static final class_1299<class_7260> WARDEN = class_2378.method_10230(class_7923.field_41177, class_2960.method_60655("minecraft", "warden"),
            class_1300.<class_7260>method_5903(class_7260::new, class_1311.field_6302).method_17687(0.9F, 2.9F).method_27299(16).method_5905("minecraft:warden"));

    private final class_4049<T> factory;
    private final class_1311 group;
    private final class_4048 dimensions;
    private final int trackingRange;
    private final String id;

    private class_1299(class_4049<T> factory, class_1311 group, class_4048 dimensions, int trackingRange, String id) {
        this.factory = factory;
        this.group = group;
        this.dimensions = dimensions;
        this.trackingRange = trackingRange;
        this.id = id;
    }

    /** A new entity of this type in the level. */
    public T method_5883(class_1937 level) {
        // No feature-flag check is made, while the game returns null for a type that is not
        // enabled in the level.
        return this.factory.create(this, level);
    }

    public class_1311 method_5891() {
        return this.group;
    }

    public class_4048 method_18386() {
        return this.dimensions;
    }

    /** Tracking range in chunks. */
    public int method_18387() {
        return this.trackingRange;
    }

    public String method_5882() {
        // Takes the namespace from the id string, so player and item get keys without the
        // minecraft namespace that the game includes.
        return "entity." + this.id.replace(':', '.');
    }

    @Override
    public String toString() {
        return this.id;
    }

    @FunctionalInterface
    public interface class_4049<T extends class_1297> {
        T create(class_1299<T> type, class_1937 level);
    }

    public static class class_1300<T extends class_1297> {
        private final class_4049<T> factory;
        private final class_1311 group;
        private class_4048 dimensions = class_4048.method_18385(0.6F, 1.8F);
        private int trackingRange = 5;

        private class_1300(class_4049<T> factory, class_1311 group) {
            this.factory = factory;
            this.group = group;
        }

        public static <T extends class_1297> class_1300<T> method_5903(class_4049<T> factory, class_1311 group) {
            return new class_1300<>(factory, group);
        }

        public class_1300<T> method_17687(float width, float height) {
            this.dimensions = class_4048.method_18385(width, height);
            return this;
        }

        public class_1300<T> method_27299(int chunks) {
            this.trackingRange = chunks;
            return this;
        }

        public class_1300<T> method_27300(int ticks) {
            // The interval is ignored and not kept, unlike the game, which stores it.
            return this;
        }

        public class_1299<T> method_5905(String id) {
            return new class_1299<>(this.factory, this.group, this.dimensions, this.trackingRange, id);
        }
    }
}
