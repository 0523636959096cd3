/* Stand-in for Minecraft's class_304 (KeyMapping): a named key with its held state and pending clicks. */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_304 {
    private static final List<class_304> ALL = new ArrayList<>();
    private final String name;
    private final class_3675.class_306 key;
    private boolean down;
    private int clicks;

    public class_304(String name, int keyCode, String category) {
        this.name = name;
        this.key = new class_3675.class_306(keyCode);
        ALL.add(this);
    }

    /** The key this mapping is bound to (host; nothing rebinds keys here). */
    public class_3675.class_306 boundKey() {
        return key;
    }

    /** The mapping with the name, or null (host). */
    public static class_304 byName(String name) {
        return ALL.stream().filter(mapping -> mapping.name.equals(name)).findFirst().orElse(null);
    }

    public boolean method_1434() {
        return down;
    }

    public boolean method_1436() {
        if (clicks == 0) return false;
        clicks--;
        return true;
    }

    public boolean method_1417(int keyCode, int scanCode) {
        // scanCode is ignored; Minecraft compares it when keyCode is the unknown key.
        return keyCode == key.method_1444();
    }

    /** A key went down or up while no screen was open (host). */
    static void set(int keyCode, boolean pressed) {
        for (class_304 mapping : ALL) {
            if (mapping.key.method_1444() != keyCode) continue;
            if (pressed && !mapping.down) mapping.clicks++;
            mapping.down = pressed;
        }
    }

    /** Releases every mapping, as when a screen opens (host). */
    static void releaseAll() {
        for (class_304 mapping : ALL) mapping.down = false;
    }
}
