/* Stand-in for Minecraft's class_2248 (Block): properties, default state, item form. */
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only settings, properties, a default state and its item; the game's block also has
 * behavior hooks this stub lacks.
 */
public class class_2248 extends class_4970 implements class_1935 {
    private final List<class_2769<?>> properties = new ArrayList<>();
    private class_2680 defaultState;
    class_1792 item;

    public class_2248(class_4970.class_2251 settings) {
        super(settings);
        this.method_9515(new class_2689.class_2690<>(this.properties));
        Map<class_2769<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (class_2769<?> p : this.properties) values.put(p, p.method_11898().iterator().next());
        this.defaultState = new class_2680(this, values);
    }

    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
    }

    public final class_2680 method_9564() {
        return this.defaultState;
    }

    @Override
    public class_1792 method_8389() {
        return this.item == null ? class_1802.field_8162 : this.item;
    }

    boolean collidable() {
        return this.settings.collidable;
    }

    public boolean isAir() {
        return this.settings.air;
    }

    @Override
    public String toString() {
        class_2960 id = class_7923.field_41175.method_10221(this);
        return "Block{" + id + "}";
    }
}
