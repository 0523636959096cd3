/* Stand-in for Minecraft's class_2985 (PlayerAdvancementTracker): a player's advancement progress. */
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_2985 {
    private class_3222 field_13391;
    private final Map<class_2960, class_167> progress = new HashMap<>();

    public class_2985(class_3222 owner) {
        this.field_13391 = owner;
    }

    public class_167 method_12882(class_8779 advancement) {
        return this.progress.computeIfAbsent(advancement.comp_1919(), id -> new class_167(advancement.comp_1920().criteria()));
    }

    /** Obtains the criterion; true when it was not obtained before. */
    public boolean method_12878(class_8779 advancement, String criterion) {
        // Completion grants no rewards here, unlike Minecraft.
        return this.method_12882(advancement).obtain(criterion);
    }
}
