/*
 * At the head of the target render method, replaces its first argument, a class_4588, with what
 * YsmBlanketVertexSampler.forward returns, so every vertex the method emits goes through that
 * consumer. @Pseudo lets the mixin apply when the target class is absent.
 */
package com.github.QuadaNo.moreanimation.mixin;

import com.github.QuadaNo.moreanimation.sleepblanket.YsmBlanketVertexSampler;

import net.minecraft.class_4588;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/** Wraps the vertex consumer handed to YSM's model render call. */
@Pseudo
@Mixin(targets = "com.elfmcys.yesstevemodel.oo0o0o0O0o0o00OOOOOooOOo", remap = false)
public abstract class SleepBlanketYsmNativeRuntimeMixin {
    @ModifyVariable(method = "OoOo0OooO0OOO0Oo00000o00(Lnet/minecraft/class_4588;Lnet/minecraft/class_4587$class_4665;Lcom/elfmcys/yesstevemodel/oO0OoOoO0000oOOO0OO0O0oo;[F[FIIIIFFFF)V", at = @At("HEAD"), argsOnly = true, index = 0)
    private static class_4588 moreanimation$blanketConsumer(class_4588 original) {
        // forward receives the original consumer, so it can pass vertices on to it.
        return YsmBlanketVertexSampler.forward(original);
    }
}
