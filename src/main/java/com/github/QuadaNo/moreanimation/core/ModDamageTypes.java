/*
 * Declares the resource key "moreanimation:playing" in the field_42534 registry. It also offers a
 * factory that turns that key into a class_1282 for a given level.
 */
package com.github.QuadaNo.moreanimation.core;

import net.minecraft.class_1282;
import net.minecraft.class_1937;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.class_8110;

public final class ModDamageTypes {
    public static final class_5321<class_8110> PLAYING = class_5321.method_29179(
            class_7924.field_42534,
            class_2960.method_60655("moreanimation", "playing")
    );

    private ModDamageTypes() {
    }

    /**
     * Each call looks the key up in the level's own registries and builds a new class_1282, so the
     * entry must exist in that level's registry.
     */
    public static class_1282 playing(class_1937 level) {
        return new class_1282(level.method_30349()
                .method_30530(class_7924.field_42534)
                .method_40290(PLAYING));
    }
}
