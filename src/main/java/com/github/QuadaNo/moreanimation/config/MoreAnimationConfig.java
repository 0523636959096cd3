/*
 * Builds a NeoForge config spec with one value, the damage threshold for crying, under a "crying"
 * section, and exposes its current value through a static getter.
 */
package com.github.QuadaNo.moreanimation.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class MoreAnimationConfig {
    public static final ModConfigSpec SPEC;
    public static final ModConfigSpec.DoubleValue CRY_DAMAGE_THRESHOLD;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        builder.push("crying");
        // Same 10..100 range that CryDamageCounter clamps to.
        CRY_DAMAGE_THRESHOLD = builder.comment("女仆在相隔不超过30秒的连续受伤中累计伤害达到此值时哭泣。")
                .defineInRange("cryDamageThreshold", 20.0, 10.0, 100.0);
        builder.pop();
        // Built after pop so the crying section is closed before the spec is fixed.
        SPEC = builder.build();
    }

    private MoreAnimationConfig() {}

    /**
     * Reads the live value: 20 by default, kept within 10..100 by the spec.
     */
    public static double getCryDamageThreshold() {
        return CRY_DAMAGE_THRESHOLD.get();
    }
}
