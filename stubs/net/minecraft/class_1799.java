/* Stand-in for Minecraft's class_1799 (ItemStack): item, count and components, saved as {id, count}. */
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799((class_1792) null, 0);

    private final class_1792 item;
    private int count;
    private final Map<class_9331<?>, Object> components;

    public class_1799(class_1935 item) {
        this(item, 1);
    }

    public class_1799(class_1935 item, int count) {
        this.item = item == null ? null : item.method_8389();
        this.count = count;
        this.components = this.item == null ? new HashMap<>() : new HashMap<>(this.item.components);
    }

    public boolean method_7960() {
        return this == field_8037 || this.item == null || this.item == class_1802.field_8162 || this.count <= 0;
    }

    public class_1792 method_7909() {
        return this.method_7960() ? class_1802.field_8162 : this.item;
    }

    public boolean method_31574(class_1792 item) {
        return this.method_7909() == item;
    }

    public boolean method_31573(class_6862<class_1792> tag) {
        return !this.method_7960() && ((class_2370<class_1792>) class_7923.field_41178).isIn(this.item, tag);
    }

    public int method_7947() {
        return this.method_7960() ? 0 : this.count;
    }

    public void method_7939(int count) {
        if (this != field_8037) this.count = count;
    }

    public void method_7934(int amount) {
        this.method_7939(this.count - amount);
    }

    public void method_7933(int amount) {
        this.method_7939(this.count + amount);
    }

    public int method_7914() {
        return this.method_7909().method_7882();
    }

    public class_1799 method_7972() {
        if (this.method_7960()) return field_8037;
        class_1799 copy = new class_1799(this.item, this.count);
        copy.components.putAll(this.components);
        return copy;
    }

    @SuppressWarnings("unchecked")
    public <T> T method_57824(class_9331<? extends T> type) {
        return (T) this.components.get(type);
    }

    public class_1839 method_7976() {
        return this.method_7909().method_7853(this);
    }

    public int method_7935(class_1309 user) {
        return this.method_7909().method_7881(this, user);
    }

    public class_1799 method_7910(class_1937 world, class_1309 user) {
        return this.method_7909().method_7861(this, world, user);
    }

    public class_1269 method_7920(class_1657 player, class_1309 entity, class_1268 hand) {
        return this.method_7909().method_7847(this, player, entity, hand);
    }

    /** Same item and same components (counts may differ). */
    public static boolean method_31577(class_1799 a, class_1799 b) {
        if (a.method_7960() || b.method_7960()) return a.method_7960() && b.method_7960();
        return a.item == b.item && a.components.equals(b.components);
    }

    /** Saves as {id, count}; an empty stack cannot be saved. */
    public class_2520 method_57375(class_5455 registries) {
        if (this.method_7960()) throw new IllegalStateException("Cannot encode empty ItemStack");
        // Only id and count are written in this stub; Minecraft also saves the stack's changed
        // components, so here they do not survive a save and reload.
        class_2487 tag = new class_2487();
        tag.method_10582("id", Objects.toString(class_7923.field_41178.method_10221(this.item)));
        tag.method_10569("count", this.count);
        return tag;
    }

    /** Reads {id, count}; an empty, unknown or malformed tag gives the empty stack. */
    public static class_1799 method_57359(class_5455 registries, class_2487 tag) {
        class_2960 id = class_2960.method_12829(tag.method_10558("id"));
        class_1792 item = id == null ? null : class_7923.field_41178.method_10223(id);
        if (item == null || item == class_1802.field_8162) return field_8037;
        return new class_1799(item, tag.method_10545("count") ? tag.method_10550("count") : 1);
    }

    @Override
    public String toString() {
        return this.method_7947() + " " + this.method_7909();
    }
}
