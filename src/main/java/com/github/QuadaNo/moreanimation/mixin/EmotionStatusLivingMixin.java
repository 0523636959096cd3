/*
 * Forwards status-effect changes and hits that interrupt sleep to EmotionStatusEvents, but only
 * for EntityMaid instances. Every other class_1309 passes through untouched. Each added effect is
 * reported on its own. The removal, clear and expiry paths all call reconcileEffects instead, so
 * listeners rebuild their state from the maid's current effects rather than tracking each removal.
 * Two injections around the method_18400 call inside method_5643 share
 * moreanimation$attackWasSleeping, which lets them tell whether that call is what ended the maid's
 * method_6113 state.
 */
package com.github.QuadaNo.moreanimation.mixin;

import com.github.QuadaNo.moreanimation.compat.event.EmotionStatusEvents;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import net.minecraft.class_1282;
import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1676;
import net.minecraft.class_6880;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1309.class)
public abstract class EmotionStatusLivingMixin {
    @Unique
    private boolean moreanimation$attackWasSleeping;

    @Inject(method = "method_6020", at = @At("TAIL"))
    private void moreanimation$effectAdded(class_1293 effect, class_1297 source, CallbackInfo ci) {
        if ((Object) this instanceof EntityMaid maid) {
            // Effects whose type returns true from method_5561 get an extra instantEffectApplied
            // notice, sent before the general effectAdded call that every added effect receives.
            if (effect.method_5579().comp_349().method_5561()) EmotionStatusEvents.instantEffectApplied(maid, effect.method_5579().comp_349());
            EmotionStatusEvents.effectAdded(maid, effect);
        }
    }

    @Inject(method = "method_6111", at = @At("RETURN"))
    private void moreanimation$effectRemoved(class_6880<class_1291> effect, CallbackInfoReturnable<class_1293> cir) {
        // A null return value means the call removed nothing, so the reconcile step is skipped.
        if (cir.getReturnValue() != null && (Object) this instanceof EntityMaid maid) {
            EmotionStatusEvents.reconcileEffects(maid);
        }
    }

    @Inject(method = "method_6012", at = @At("RETURN"))
    private void moreanimation$effectsCleared(CallbackInfoReturnable<Boolean> cir) {
        if ((Object) this instanceof EntityMaid maid) {
            EmotionStatusEvents.reconcileEffects(maid);
        }
    }

    @Inject(method = "method_6050", at = @At("RETURN"))
    private void moreanimation$effectsExpired(CallbackInfo ci) {
        if ((Object) this instanceof EntityMaid maid) {
            EmotionStatusEvents.reconcileEffects(maid);
        }
    }

    @Inject(method = "method_5643", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1309;method_18400()V"))
    private void moreanimation$beforeAttackWake(class_1282 source, float amount, CallbackInfoReturnable<Boolean> cir) {
        // Counts only maids that meet all of these: method_8608 is false, method_6113 is true, and
        // the source has a non-null method_5529 or a method_5526 that is a class_1676. Any other
        // hit leaves the flag false.
        this.moreanimation$attackWasSleeping = (Object) this instanceof EntityMaid maid
                && !maid.method_37908().method_8608()
                && maid.method_6113()
                && (source.method_5529() != null || source.method_5526() instanceof class_1676);
    }

    @Inject(method = "method_5643", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1309;method_18400()V", shift = At.Shift.AFTER))
    private void moreanimation$afterAttackWake(class_1282 source, float amount, CallbackInfoReturnable<Boolean> cir) {
        // Fires only when the flag was set before the call and method_6113 is now false. For
        // example, a flagged maid that still reports method_6113 true afterwards gets no
        // attackedAwake.
        if (this.moreanimation$attackWasSleeping && (Object) this instanceof EntityMaid maid && !maid.method_6113()) {
            EmotionStatusEvents.attackedAwake(maid);
        }
        // Cleared unconditionally, so a true value cannot leak into a later method_5643 call that
        // never reaches method_18400.
        this.moreanimation$attackWasSleeping = false;
    }
}
