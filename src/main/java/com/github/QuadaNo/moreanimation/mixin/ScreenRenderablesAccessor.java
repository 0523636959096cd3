/*
 * Mixin accessor that gives other code the field_33816 list of class_4068 held by any class_437
 * instance.
 */
package com.github.QuadaNo.moreanimation.mixin;

import java.util.List;

import net.minecraft.class_4068;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_437.class)
public interface ScreenRenderablesAccessor {

    @Accessor("field_33816")
    List<class_4068> moreanimation$renderables();
}
