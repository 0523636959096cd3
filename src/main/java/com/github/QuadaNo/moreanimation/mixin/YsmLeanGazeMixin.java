/*
 * Hooks the end of one constructor of a class that may be missing at runtime, which @Pseudo
 * tolerates. After each such construction it passes the first, second and fourth arguments to
 * YsmLeanGaze.apply. The @Coerce parameters typed as Object let the hook bind without compile-time
 * access to those argument types.
 */
package com.github.QuadaNo.moreanimation.mixin;

import com.github.QuadaNo.moreanimation.compat.ysm.YsmLeanGaze;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "com/elfmcys/yesstevemodel/oOoo0oo0Oo0O0oo0O0ooOOoO")
public abstract class YsmLeanGazeMixin {

    @Inject(method = "<init>(Ljava/lang/Object;Lcom/elfmcys/yesstevemodel/ooOOOOO0O0Oo0OO0000OOO0o;Lcom/elfmcys/yesstevemodel/O0ooO000oO0000OOoOooooo0;Lcom/elfmcys/yesstevemodel/o00o0O0Ooo00oOO0Oo00o0O0;)V",
            at = @At("RETURN"))
    private void moreanimation$leanGaze(Object actual, @Coerce Object animatable, @Coerce Object event,
                                        @Coerce Object data, CallbackInfo ci) {
        // Runs after the constructor body returns, so apply receives the arguments once per
        // constructed instance.
        YsmLeanGaze.apply(actual, animatable, data);
    }
}
