/*
 * Brackets each method_6074 call on a class_1309 with a Pre and a Post LivingDamageEvent. At the
 * first method_6067 call the Pre event is posted, and its getNewDamage replaces the damage
 * argument for the rest of the method. The argument later handed to method_6033 is used to work
 * out the amount actually applied, and a Post event carries that amount at TAIL. Four injections
 * share two per-entity fields, which HEAD resets on every call.
 */
package com.github.QuadaNo.moreanimation.mixin;

import com.github.QuadaNo.moreanimation.platform.event.EventBus;
import com.github.QuadaNo.moreanimation.platform.event.LivingDamageEvent;
import com.llamalad7.mixinextras.sugar.Local;
import com.llamalad7.mixinextras.sugar.ref.LocalFloatRef;

import net.minecraft.class_1282;
import net.minecraft.class_1309;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1309.class)
public abstract class FabricLivingDamageMixin {

    @Unique
    private float moreanimation$finalDamage;
    @Unique
    private boolean moreanimation$entered;

    @Inject(method = "method_6074", at = @At("HEAD"))
    private void start(class_1282 source, float damage, CallbackInfo ci) {
        // Reset at HEAD so values from an earlier call on the same entity cannot reach this call's
        // Post event.
        this.moreanimation$entered = false;
        this.moreanimation$finalDamage = 0.0F;
    }

    @Inject(
            method = "method_6074",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1309;method_6067()F", ordinal = 0)
    )
    private void before(class_1282 source, float damage, CallbackInfo ci,
                        @Local(argsOnly = true) LocalFloatRef localDamage) {
        LivingDamageEvent.Pre event = new LivingDamageEvent.Pre((class_1309) (Object) this, source, localDamage.get());
        EventBus.INSTANCE.post(event);
        // Writing through the LocalFloatRef changes the method's own damage parameter, so every
        // later use of it in method_6074 sees the listener's value.
        localDamage.set(event.getNewDamage());
        this.moreanimation$entered = true;
    }

    @ModifyArg(
            method = "method_6074",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1309;method_6033(F)V"),
            index = 0
    )
    private float rememberFinalDamage(float actualHealth) {
        class_1309 living = (class_1309) (Object) this;
        // Read before the new value is set. For example, method_6032 of 20 with 14 passed in gives
        // a final damage of 6. The argument is returned untouched.
        this.moreanimation$finalDamage = living.method_6032() - actualHealth;
        return actualHealth;
    }

    @Inject(method = "method_6074", at = @At("TAIL"))
    private void after(class_1282 source, float damage, CallbackInfo ci) {
        // Calls that exit before the Pre hook post only nothing, since the flag is still false.
        if (this.moreanimation$entered) {
            EventBus.INSTANCE.post(new LivingDamageEvent.Post((class_1309) (Object) this, source, this.moreanimation$finalDamage));
        }
    }
}
