/*
 * Builds the client config spec once, in the static initializer, with two boolean options.
 * MoodVisualClient reads ENABLED before tracking, rain and drawing. DEBUG shows its debug HUD
 * without pressing F8.
 */
package com.github.QuadaNo.moreanimation.moodvfx.client;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class MoodVisualClientConfig {
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.BooleanValue ENABLED;
    public static final ModConfigSpec.BooleanValue DEBUG;
    static {
        var b = new ModConfigSpec.Builder();
        ENABLED = b.comment("显示女仆头顶乌云、太阳彩虹和问号；关闭不改变哭泣或任何动画。")
                .define("enableMoodVisualEffects", true);
        DEBUG = b.comment("显示头顶情绪效果的状态、锚点和距离调试信息；也可在有效果时按 F8。")
                .define("debugMoodVisualEffects", false);
        SPEC = b.build();
    }
    private MoodVisualClientConfig() {}
}
