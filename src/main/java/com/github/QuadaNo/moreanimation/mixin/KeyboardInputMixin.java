/*
 * After each keyPress on class_309 returns, forwards the key code and action to the tear debug
 * input, and also the modifiers to the face-cake and mood visual clients. Every key and action is
 * passed on unfiltered, and each receiver decides what to react to.
 */
package com.github.QuadaNo.moreanimation.mixin;

import com.github.QuadaNo.moreanimation.client.tears.LocalTears;
import com.github.QuadaNo.moreanimation.facecake.FaceCakeClient;
import com.github.QuadaNo.moreanimation.moodvfx.client.MoodVisualClient;

import net.minecraft.class_309;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_309.class)
public abstract class KeyboardInputMixin {
    @Inject(method = "keyPress", at = @At("RETURN"))
    private void moreanimation$tearDebug(long window, int key, int scan, int action, int modifiers,
                                         CallbackInfo callback) {
        LocalTears.key(key, action);
        FaceCakeClient.key(key, action, modifiers);
        MoodVisualClient.key(key, action, modifiers);
    }
}
