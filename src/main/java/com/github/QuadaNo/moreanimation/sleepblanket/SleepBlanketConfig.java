/*
 * Declares a NeoForge config spec with two boolean switches, both defaulting to true, and builds
 * it in a static initializer, so SPEC and both values exist once the class loads.
 */
package com.github.QuadaNo.moreanimation.sleepblanket;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class SleepBlanketConfig {
    public static final ModConfigSpec SPEC;
    public static final ModConfigSpec.BooleanValue ENABLED;
    public static final ModConfigSpec.BooleanValue AUTO_MAID;

    private SleepBlanketConfig() {}

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        ENABLED = builder
            .comment("启用女仆睡觉时使用地毯盖被子的实验功能。关闭后返还已投入的地毯。")
            .define("enableSleepBlanketExperimental", true);
        AUTO_MAID = builder
            .comment("女仆进入真实床上睡眠后，从自己的双手或背包取一块地毯自动盖被。关闭仅停止新的自动盖被，已有被子仍正常返还。")
            .define("enableMaidAutoBlanket", true);
        // build comes last so that the spec contains both defined entries.
        SPEC = builder.build();
    }
}
