/*
 * At the head of method_1481, clears client-side expression playback, face-cake state and mood
 * visuals whenever the incoming class_638 differs from the one held in field_1687. This stops
 * per-world client state from carrying into the next world, or into none.
 */
package com.github.QuadaNo.moreanimation.mixin;

import com.github.QuadaNo.moreanimation.compat.animation.MaidAnimationData;
import com.github.QuadaNo.moreanimation.facecake.FaceCakeClient;
import com.github.QuadaNo.moreanimation.moodvfx.client.MoodVisualClient;

import net.minecraft.class_310;
import net.minecraft.class_638;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_310.class)
public abstract class ClientWorldCleanupMixin {
    @Shadow
    public class_638 field_1687;

    @Inject(method = "method_1481", at = @At("HEAD"))
    private void moreanimation$clearOldWorld(class_638 next, CallbackInfo ci) {
        // This is a reference comparison. Passing the same instance keeps the state, while a null
        // next with a world still loaded clears it.
        if (field_1687 != next) {
            MaidAnimationData.clearClientExpressionPlayback();
            FaceCakeClient.clear();
            MoodVisualClient.clear();
        }
    }
}
