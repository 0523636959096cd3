/*
 * Posts InputEvent.MouseButton.Post with the button and action after class_312 finishes
 * method_1601. It does so only for the window handle that class_310 reports.
 */
package com.github.QuadaNo.moreanimation.mixin;

import com.github.QuadaNo.moreanimation.platform.client.InputEvent;
import com.github.QuadaNo.moreanimation.platform.event.EventBus;

import net.minecraft.class_310;
import net.minecraft.class_312;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_312.class)
public abstract class FabricInputMixin {

    @Inject(method = "method_1601", at = @At("TAIL"))
    private void press(long windowPointer, int button, int action, int mods, CallbackInfo ci) {
        // Callbacks whose handle differs from method_4490 of
        // class_310.method_1551().method_22683() return early and post nothing.
        if (windowPointer != class_310.method_1551().method_22683().method_4490()) {
            return;
        }
        EventBus.INSTANCE.post(new InputEvent.MouseButton.Post(button, action));
    }
}
