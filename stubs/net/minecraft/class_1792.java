/* Stand-in for Minecraft's class_1792 (Item): max count, food, use time and the use hooks the mod overrides. */
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1792 implements class_1935 {
    private final int maxCount;
    final Map<class_9331<?>, Object> components;

    public class_1792(class_1793 settings) {
        this.maxCount = settings.maxCount;
        this.components = Map.copyOf(settings.components);
    }

    @Override
    public class_1792 method_8389() {
        return this;
    }

    public int method_7882() {
        return this.maxCount;
    }

    public class_1799 method_7854() {
        return new class_1799(this);
    }

    public String method_7876() {
        class_2960 id = class_7923.field_41178.method_10221(this);
        return id == null ? "item.unregistered" : "item." + id.method_12836() + "." + id.method_12832().replace('/', '.');
    }

    public class_2561 method_7848() {
        return class_2561.method_43471(this.method_7876());
    }

    public class_1269 method_7847(class_1799 stack, class_1657 player, class_1309 target, class_1268 hand) {
        return class_1269.field_5811;
    }

    /** Ticks the item can be used for: food takes 32, other items cannot be used. */
    public int method_7881(class_1799 stack, class_1309 user) {
        // Every food takes 32 ticks here; Minecraft's foods can set other eating times.
        return stack.method_57824(class_9334.field_50075) != null ? 32 : 0;
    }

    public class_1839 method_7853(class_1799 stack) {
        return stack.method_57824(class_9334.field_50075) != null ? class_1839.field_8950 : class_1839.field_8952;
    }

    /** Use finished: food is eaten (one item taken unless the user is a creative player). */
    public class_1799 method_7861(class_1799 stack, class_1937 world, class_1309 user) {
        // Only takes the item; Minecraft also restores the eater's hunger.
        if (stack.method_57824(class_9334.field_50075) != null && !(user instanceof class_1657 p && p.method_31549().field_7477)) {
            stack.method_7934(1);
        }
        return stack;
    }

    @Override
    public String toString() {
        return String.valueOf(class_7923.field_41178.method_10221(this));
    }

    public static class class_1793 {
        int maxCount = 64;
        final Map<class_9331<?>, Object> components = new HashMap<>();

        public class_1793 method_7889(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }

        public class_1793 method_19265(class_4174 food) {
            this.components.put(class_9334.field_50075, food);
            return this;
        }
    }
}
