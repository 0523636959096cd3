/*
 * Registers one creative tab, keyed moreanimation:main, that uses a translated title, shows the
 * expression item as its icon and lists four mod items.
 */
package com.github.QuadaNo.moreanimation.core;

import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroup;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public final class ModCreativeTabs {

    public static void initialize() {
        class_2378.method_10230(
                class_7923.field_44687,
                class_2960.method_60655("moreanimation", "main"),
                FabricItemGroup.builder()
                        .method_47321(class_2561.method_43471("itemGroup.moreanimation.main"))
                        .method_47320(() -> ModItems.EXPRESSION_ITEM.get().method_7854())
                        .method_47317((parameters, entries) -> {
                            // Items are added in this order, so reordering these calls changes the
                            // tab's listing.
                            entries.method_45421(ModItems.EXPRESSION_ITEM.get());
                            entries.method_45421(ModItems.HAND.get());
                            entries.method_45421(ModItems.JADE_FOOT.get());
                            entries.method_45421(ModItems.GROOMING_BRUSH.get());
                        })
                        .method_47324()
        );
    }
}
