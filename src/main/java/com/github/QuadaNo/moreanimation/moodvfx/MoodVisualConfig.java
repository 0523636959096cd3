/*
 * Builds the server config spec for random idle mood visuals and the kill threshold for the
 * chijing expression; the static block must define every value before build() creates SERVER_SPEC.
 */
package com.github.QuadaNo.moreanimation.moodvfx;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class MoodVisualConfig {
    public static final ModConfigSpec SERVER_SPEC;

    public static final ModConfigSpec.BooleanValue ENABLE_RANDOM_MOOD_VISUALS;
    public static final ModConfigSpec.IntValue RANDOM_MOOD_VISUAL_CHANCE_PERCENT;
    public static final ModConfigSpec.IntValue CHIJING_KILL_MAX_HEALTH_THRESHOLD;

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        ENABLE_RANDOM_MOOD_VISUALS = b
                .comment("允许空闲女仆随机显示太阳彩虹或问号，仅为视觉装饰。")
                .translation("config.moreanimation.enableRandomMoodVisuals")
                .define("enableRandomMoodVisuals", true);
        // Range 0 to 100, default 10; per its own comment, each maid is checked once every 1200
        // ticks.
        RANDOM_MOOD_VISUAL_CHANCE_PERCENT = b
                .comment("每只女仆每1200刻检查一次，太阳和彩虹与问号合计触发概率，单位百分比。")
                .translation("config.moreanimation.randomMoodVisualChancePercent")
                .defineInRange("randomMoodVisualChancePercent", 10, 0, 100);
        // Range 1 to 1024, default 100; the victim's effective max health must be strictly greater
        // than this, so at 100 a mob with exactly 100 max health does not trigger it.
        CHIJING_KILL_MAX_HEALTH_THRESHOLD = b
                .comment("主人击杀生物时，其实际最大生命值严格超过此值才请求吃惊表情；包含已生效的属性修正。")
                .translation("config.moreanimation.chijingKillMaxHealthThreshold")
                .defineInRange("chijingKillMaxHealthThreshold", 100, 1, 1024);
        SERVER_SPEC = b.build();
    }

    public static int getChijingKillMaxHealthThreshold() {
        return CHIJING_KILL_MAX_HEALTH_THRESHOLD.get();
    }

    private MoodVisualConfig() {}
}
