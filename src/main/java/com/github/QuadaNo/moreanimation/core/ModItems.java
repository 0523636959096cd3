package com.github.QuadaNo.moreanimation.core;

import java.util.function.Supplier;

import net.minecraft.class_1792;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public final class ModItems {
    /**
     * Each item is registered as moreanimation:<id> when this class is first loaded.
     */
    public static final Supplier<ExpressionItem> EXPRESSION_ITEM = register("expression_item", new ExpressionItem(new class_1792.class_1793()));
    public static final Supplier<HandItem> HAND = register("hand", new HandItem(new class_1792.class_1793()));
    public static final Supplier<JadeFootItem> JADE_FOOT = register("jade_foot", new JadeFootItem(new class_1792.class_1793()));
    /**
     * Fields initialize in order, so the items register as expression_item, hand, jade_foot, then
     * grooming_brush.
     */
    public static final Supplier<class_1792> GROOMING_BRUSH = register("grooming_brush", new class_1792(new class_1792.class_1793()));

    /**
     * The item is registered at once, and the supplier only hands back that registered object.
     */
    private static <T extends class_1792> Supplier<T> register(String id, T item) {
        T registered = class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("moreanimation", id), item);
        return () -> registered;
    }

    /**
     * Calling this forces the class to load, so the items are registered before use.
     */
    public static void initialize() { EXPRESSION_ITEM.get(); }
    private ModItems() {}
}
