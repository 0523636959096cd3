/*
 * Posts RenderLivingEvent.Post once class_922's method_4054 returns, passing the entity and the
 * same buffer source that call drew into.
 */
package com.github.QuadaNo.moreanimation.mixin;

import com.github.QuadaNo.moreanimation.platform.client.RenderLivingEvent;
import com.github.QuadaNo.moreanimation.platform.event.EventBus;

import net.minecraft.class_1309;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_922;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_922.class)
public class FabricLivingRenderMixin {

    @Inject(
            method = "method_4054",
            at = @At("RETURN")
    )
    private void moreanimation$after(class_1309 entity, float yRot, float partialTick,
                                     class_4587 poseStack, class_4597 bufferSource, int packedLight, CallbackInfo ci) {
        // Only the entity and bufferSource are forwarded. The pose stack, yaw, partial tick and
        // packed light do not reach listeners.
        EventBus.INSTANCE.post(new RenderLivingEvent.Post(entity, bufferSource));
    }
}
