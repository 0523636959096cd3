/*
 * Wraps the method_7910 call inside class_1309's method_6040. It posts a
 * LivingEntityUseItemEvent.Finish with three values: the entity, a copy of the stack taken before
 * the call, and the stack the call returned. The returned stack is passed back unchanged.
 */
package com.github.QuadaNo.moreanimation.mixin;

import com.github.QuadaNo.moreanimation.platform.event.EventBus;
import com.github.QuadaNo.moreanimation.platform.event.LivingEntityUseItemEvent;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1937;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_1309.class)
public class FabricConsumptionMixin {

    @WrapOperation(
            method = "method_6040",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1799;method_7910(Lnet/minecraft/class_1937;Lnet/minecraft/class_1309;)Lnet/minecraft/class_1799;")
    )
    private class_1799 moreanimation$finished(class_1799 stack, class_1937 level, class_1309 livingEntity, Operation<class_1799> original) {
        // Copied before the original call so listeners see the stack as it was, even if the call
        // changes the instance it was given.
        class_1799 item = stack.method_7972();
        class_1799 finish = original.call(stack, level, livingEntity);
        EventBus.INSTANCE.post(new LivingEntityUseItemEvent.Finish(livingEntity, item, finish));
        return finish;
    }
}
