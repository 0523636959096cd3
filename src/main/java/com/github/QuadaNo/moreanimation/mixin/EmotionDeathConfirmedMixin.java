/*
 * Calls MaidAmbientReactionEvent.confirmedDeath for a class_1309 only from the method_6078 call
 * that flips field_6272 from false to true. A snapshot of the flag taken at HEAD is compared with
 * its value at RETURN, and the two hooks share the instance field that carries the snapshot
 * between them.
 */
package com.github.QuadaNo.moreanimation.mixin;

import com.github.QuadaNo.moreanimation.compat.event.MaidAmbientReactionEvent;

import net.minecraft.class_1282;
import net.minecraft.class_1309;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1309.class)
public abstract class EmotionDeathConfirmedMixin {
    @Shadow
    protected boolean field_6272;

    @Unique
    private boolean moreanimation$wasDead;

    @Inject(method = "method_6078", at = @At("HEAD"))
    private void moreanimation$beforeDeath(class_1282 source, CallbackInfo ci) {
        this.moreanimation$wasDead = this.field_6272;
    }

    @Inject(method = "method_6078", at = @At("RETURN"))
    private void moreanimation$confirmedDeath(class_1282 source, CallbackInfo ci) {
        // Calls that find the flag already set, or that leave it unset, report nothing. A repeated
        // call on a flagged entity therefore posts no second event.
        if (!this.moreanimation$wasDead && this.field_6272) {
            MaidAmbientReactionEvent.confirmedDeath((class_1309) (Object) this, source);
        }
    }
}
