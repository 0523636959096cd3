/*
 * Brackets the target model render method for the blanket sampler. Just before the inner model
 * draw call, it captures the blanket pose from the pose stack and buffers for the animatable. When
 * the method returns, it discards the sampler state kept for that animatable. Capture must come
 * before the draw and discard after it, because the draw is where the consumer wrapped by the
 * other blanket mixin receives the vertices.
 */
package com.github.QuadaNo.moreanimation.mixin;

import com.github.QuadaNo.moreanimation.sleepblanket.YsmBlanketPoseCapture;
import com.github.QuadaNo.moreanimation.sleepblanket.YsmBlanketVertexSampler;

import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4597;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Prepares the blanket vertex sampler around YSM's model draw call and discards it afterwards. */
@Pseudo
@Mixin(targets = "com.elfmcys.yesstevemodel.oOOoOOO0OooOO0ooOo0OoO0o", remap = false)
public abstract class SleepBlanketYsmStreamRuntimeMixin {
    /**
     * Both injections share this descriptor, so they hook the same method.
     */
    private static final String RENDER = "OoOo0OooO0OOO0Oo00000o00(Lcom/elfmcys/yesstevemodel/ooO0ooooOo0000O00000Oo0O;Lnet/minecraft/class_2960;FFLnet/minecraft/class_4587;Lnet/minecraft/class_4597;I)V";

    /**
     * An INVOKE injection runs just before each call to the named inner draw method, with the
     * stack and buffers as they stand at that call.
     */
    @Inject(method = RENDER, at = @At(
            value = "INVOKE",
            target = "Lcom/elfmcys/yesstevemodel/oOOoOOO0OooOO0ooOo0OoO0o;OoOo0OooO0OOO0Oo00000o00(Lcom/elfmcys/yesstevemodel/o00oo00o000oo00o00OOooOO;Lcom/elfmcys/yesstevemodel/O0OOo00o00Oo0OO0oO0O0oOo;FLnet/minecraft/class_1921;Lnet/minecraft/class_4587;Lnet/minecraft/class_4597;ILnet/minecraft/class_4588;IIFFFF)V"))
    private void moreanimation$blanketVertices(@Coerce Object animatable, class_2960 texture,
                                               float yaw, float partialTick, class_4587 stack,
                                               class_4597 buffers, int light, CallbackInfo callback) {
        YsmBlanketPoseCapture.capture(animatable, stack, buffers);
    }

    /**
     * Running at RETURN means the discard follows every draw in the method.
     */
    @Inject(method = RENDER, at = @At("RETURN"))
    private void moreanimation$blanketFinish(@Coerce Object animatable, class_2960 texture,
                                             float yaw, float partialTick, class_4587 stack,
                                             class_4597 buffers, int light, CallbackInfo callback) {
        YsmBlanketVertexSampler.discard(animatable);
    }
}
