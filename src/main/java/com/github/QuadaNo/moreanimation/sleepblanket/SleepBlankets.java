/*
 * Registers the sleep blanket entity type as moreanimation:sleep_blanket when the class first
 * loads and exposes it through TYPE.
 */
package com.github.QuadaNo.moreanimation.sleepblanket;

import java.util.function.Supplier;

import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public final class SleepBlankets {
    /**
     * Built from the entity's constructor with a 0.1 by 0.1 size and builder values 8 and 20.
     */
    private static final class_1299<SleepBlanketEntity> REGISTERED = class_2378.method_10230(class_7923.field_41177, class_2960.method_60655("moreanimation", "sleep_blanket"), class_1299.class_1300.method_5903(SleepBlanketEntity::new, class_1311.field_17715).method_17687(0.1F, 0.1F).method_27299(8).method_27300(20).method_5905("moreanimation:sleep_blanket"));
    public static final Supplier<class_1299<SleepBlanketEntity>> TYPE = () -> REGISTERED;
    /**
     * Reading TYPE forces class loading, which runs the registration above.
     */
    public static void initialize() { TYPE.get(); }
    private SleepBlankets() {}
}
