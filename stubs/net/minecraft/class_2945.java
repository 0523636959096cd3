/* Stand-in for Minecraft's class_2945 (DataTracker): per-entity values of the tracked data its class registered. */
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class class_2945 {
    private static final Map<Class<?>, Integer> LAST_IDS = new HashMap<>();
    private final TreeMap<Integer, Object> values;

    private class_2945(TreeMap<Integer, Object> values) {
        this.values = values;
    }

    /** Registers tracked data for the class: its id follows the last id of the class and its superclasses. */
    public static synchronized <T> class_2940<T> method_12791(Class<? extends class_1297> owner, class_2941<T> handler) {
        int last = -1;
        for (Class<?> c = owner; c != null; c = c.getSuperclass()) {
            Integer id = LAST_IDS.get(c);
            if (id != null) {
                last = id;
                break;
            }
        }
        // No cap here; Minecraft throws above id 254.
        int id = last + 1;
        LAST_IDS.put(owner, id);
        return new class_2940<>(id, handler);
    }

    @SuppressWarnings("unchecked")
    public <T> T method_12789(class_2940<T> data) {
        if (!this.values.containsKey(data.comp_2327())) throw new IllegalArgumentException("Data value id not found: " + data.comp_2327());
        return (T) this.values.get(data.comp_2327());
    }

    public <T> void method_12778(class_2940<T> data, T value) {
        if (!this.values.containsKey(data.comp_2327())) throw new IllegalArgumentException("Data value id not found: " + data.comp_2327());
        // Only stores; Minecraft also tells the entity of a changed value.
        this.values.put(data.comp_2327(), value);
    }

    /** Host: copies every value of another tracker of the same entity class (the client copy's update). */
    public void copyFrom(class_2945 other) {
        this.values.putAll(other.values);
    }

    public static class class_9222 {
        private final TreeMap<Integer, Object> values = new TreeMap<>();

        public <T> class_9222 method_56912(class_2940<T> data, T value) {
            this.values.put(data.comp_2327(), value);
            return this;
        }

        class_2945 build() {
            return new class_2945(this.values);
        }
    }
}
