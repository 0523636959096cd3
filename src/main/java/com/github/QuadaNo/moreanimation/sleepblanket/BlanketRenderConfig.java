/*
 * Declares the client options for the sleep blanket, meaning rendering, contour mode, debug
 * overlay, pose sampling interval and captures per frame, and builds them into SPEC once in the
 * static block.
 */
package com.github.QuadaNo.moreanimation.sleepblanket;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class BlanketRenderConfig {
    public static final ModConfigSpec SPEC;
    public static final ModConfigSpec.BooleanValue CONTOUR;
    public static final ModConfigSpec.BooleanValue DEBUG;
    public static final ModConfigSpec.BooleanValue RENDER;
    public static final ModConfigSpec.IntValue INTERVAL;
    public static final ModConfigSpec.IntValue PER_FRAME;

    static {
        var builder = new ModConfigSpec.Builder();
        RENDER = builder
                .comment("显示睡眠被子；关闭仅隐藏本地效果，不改变地毯返还。")
                .define("renderSleepBlanket", true);
        CONTOUR = builder
                .comment("使用当前可见模型的轮廓生成被子；关闭时回退为原固定被面。")
                .define("modelAwareBlanket", true);
        DEBUG = builder
                .comment("显示被子支撑体、头部开口及边界，仅用于调试。")
                .define("blanketContourDebug", false);
        // The interval is limited to 2–10 ticks with a default of 2, and captures per frame to 1–4
        // with a default of 2.
        INTERVAL = builder
                .comment("近处姿态采样的最小间隔，单位为游戏刻；静止姿态复用已生成被面。")
                .defineInRange("blanketPoseIntervalTicks", 2, 2, 10);
        PER_FRAME = builder
                .comment("每帧最多采样的被子数量；另有共享时间预算，避免多女仆集中重建。")
                .defineInRange("blanketCapturesPerFrame", 2, 1, 4);
        SPEC = builder.build();
    }

    private BlanketRenderConfig() {
    }
}
