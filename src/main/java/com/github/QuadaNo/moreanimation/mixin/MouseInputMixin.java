/*
 * After each mouse button event, passes the button and action to both the press and the release
 * handlers of TailPullClickHandler. Neither call is filtered here, so each handler receives every
 * event.
 */
package com.github.QuadaNo.moreanimation.mixin;

import com.github.QuadaNo.moreanimation.client.TailPullClickHandler;

import net.minecraft.class_312;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_312.class)
public abstract class MouseInputMixin {
    @Inject(method = "onPress", at = @At("RETURN"))
    private void moreanimation$mouse(long window, int button, int action, int modifiers, CallbackInfo callback) {
        TailPullClickHandler.onMouseButton(button, action);
        TailPullClickHandler.onMouseRelease(button, action);
    }
}
