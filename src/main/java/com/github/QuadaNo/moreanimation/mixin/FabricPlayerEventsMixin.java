/*
 * Posts PlayerTickEvent.Post at the end of every class_1657 method_5773 call. It also posts an
 * AttackEntityEvent at the start of method_7324, and listeners can stop that call by canceling the
 * event.
 */
package com.github.QuadaNo.moreanimation.mixin;

import com.github.QuadaNo.moreanimation.platform.event.AttackEntityEvent;
import com.github.QuadaNo.moreanimation.platform.event.EventBus;
import com.github.QuadaNo.moreanimation.platform.event.PlayerTickEvent;

import net.minecraft.class_1297;
import net.minecraft.class_1657;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1657.class)
public abstract class FabricPlayerEventsMixin {

    @Inject(method = "method_5773", at = @At("TAIL"))
    private void tick(CallbackInfo ci) {
        EventBus.INSTANCE.post(new PlayerTickEvent.Post((class_1657) (Object) this));
    }

    @Inject(method = "method_7324", at = @At("HEAD"), cancellable = true)
    private void attack(class_1297 target, CallbackInfo ci) {
        AttackEntityEvent e = new AttackEntityEvent((class_1657) (Object) this, target);
        EventBus.INSTANCE.post(e);
        // Canceling at HEAD skips the whole method_7324 body for this target.
        if (e.isCanceled()) ci.cancel();
    }
}
