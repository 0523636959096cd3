/*
 * Posts EntityTickEvent.Post after class_3218 finishes each method_18762 call for an entity, and
 * after each method_18763 call for a passenger. Listeners thus get one post-tick event per entity
 * and per rider.
 */
package com.github.QuadaNo.moreanimation.mixin;

import com.github.QuadaNo.moreanimation.platform.event.EntityTickEvent;
import com.github.QuadaNo.moreanimation.platform.event.EventBus;

import net.minecraft.class_1297;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_3218.class)
public class FabricEntityTickMixin {

    @Inject(method = "method_18762", at = @At("TAIL"))
    private void moreanimation$tick(class_1297 entity, CallbackInfo ci) {
        EventBus.INSTANCE.post(new EntityTickEvent.Post(entity));
    }

    @Inject(method = "method_18763", at = @At("TAIL"))
    private void moreanimation$passenger(class_1297 vehicle, class_1297 passenger, CallbackInfo ci) {
        // Checked after the passenger's tick. The event is posted only if method_31481 is false
        // and method_5854 still equals the given vehicle. A rider that changed during its own tick
        // gets no event.
        if (!passenger.method_31481() && passenger.method_5854() == vehicle) {
            EventBus.INSTANCE.post(new EntityTickEvent.Post(passenger));
        }
    }
}
