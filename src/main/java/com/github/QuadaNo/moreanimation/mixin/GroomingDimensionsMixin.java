/*
 * While GroomingSession reports the maid as posed, replaces the computed dimensions and standing
 * eye height with fixed values at RETURN; otherwise the original results pass through. The class
 * is remap=false, but both injections set remap=true so the vanilla method names are mapped.
 */
package com.github.QuadaNo.moreanimation.mixin;

import com.github.QuadaNo.moreanimation.groom.GroomingSession;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import net.minecraft.class_4048;
import net.minecraft.class_4050;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Uses a flat hit box and a low eye height while the maid is posed for grooming. */
@Mixin(value = EntityMaid.class, remap = false)
public abstract class GroomingDimensionsMixin {
    @Inject(method = "getDimensions", at = @At("RETURN"), cancellable = true, remap = true)
    private void moreanimation$groomDimensions(class_4050 pose, CallbackInfoReturnable<class_4048> callback) {
        if (GroomingSession.posed((EntityMaid) (Object) this)) {
            // The fixed size ignores the pose argument while posed.
            callback.setReturnValue(class_4048.method_18385(1.55F, 0.5F));
        }
    }

    @Inject(method = "getStandingEyeHeight", at = @At("RETURN"), cancellable = true, remap = true)
    private void moreanimation$groomEye(class_4050 pose, class_4048 dimensions,
                                        CallbackInfoReturnable<Float> callback) {
        if (GroomingSession.posed((EntityMaid) (Object) this)) {
            // 0.25 replaces the eye height whatever dimensions were passed in.
            callback.setReturnValue(0.25F);
        }
    }
}
