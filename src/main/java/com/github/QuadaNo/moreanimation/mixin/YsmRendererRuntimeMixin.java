/*
 * Hooks one render method of the target renderer at five points so the mod's pose changes and
 * anchor captures run in a fixed order inside each render call. Just before the pose calculation
 * the hand and grooming changes are restored and the animation bridge is told to begin. Right
 * after it, the bridge gets the partial tick and face anchors are prepared. Around an inner draw
 * call the pose changes are applied to the pose stack before it and anchors are captured after it.
 * At every return the changes are restored again, face anchors finish and owned animation state is
 * dropped.
 */
package com.github.QuadaNo.moreanimation.mixin;

import com.github.QuadaNo.moreanimation.compat.ysm.YsmAnimationBridge;
import com.github.QuadaNo.moreanimation.compat.ysm.YsmFaceAnchors;
import com.github.QuadaNo.moreanimation.compat.ysm.YsmStandingHandPose;
import com.github.QuadaNo.moreanimation.compat.ysm.YsmTailAnchors;
import com.github.QuadaNo.moreanimation.compat.ysm.YsmTearAnchors;
import com.github.QuadaNo.moreanimation.groom.GroomingYsm;
import com.github.QuadaNo.moreanimation.moodvfx.client.MoodHeadAnchors;
import com.github.QuadaNo.moreanimation.sleepblanket.YsmBlanketPoseCapture;

import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4597;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Optional client hook into YSM's model renderer. As a pseudo-mixin it only applies when YSM is
 * present, and {@link Coerce} lets the YSM-typed parameters be taken as plain objects.
 */
@Pseudo
@Mixin(targets = "com.elfmcys.yesstevemodel.oOOoOOO0OooOO0ooOo0OoO0o", remap = false)
public abstract class YsmRendererRuntimeMixin {
    /**
     * Descriptor of the hooked method: an animatable, a texture id, two floats, a pose stack, a
     * buffer source and an int, returning void. Every handler below takes these values in this
     * same order, followed by the CallbackInfo.
     */
    private static final String RENDER_METHOD = "OoOo0OooO0OOO0Oo00000o00(Lcom/elfmcys/yesstevemodel/ooO0ooooOo0000O00000Oo0O;Lnet/minecraft/class_2960;FFLnet/minecraft/class_4587;Lnet/minecraft/class_4597;I)V";
    /**
     * The pose-calculation call made on the animatable, which takes one float. The first two hooks
     * sit directly before and directly after this call, so they bracket it.
     */
    private static final String CALCULATE_POSE = "Lcom/elfmcys/yesstevemodel/ooO0ooooOo0000O00000Oo0O;OoooO000OO0OoO0o0o0ooooO(F)Lcom/elfmcys/yesstevemodel/oo0OoO0000OOooO0oOOo0Ooo;";

    /**
     * Runs immediately before the pose calculation. Together with the RETURN hook, this means each
     * render call restores grooming and hand pose on both sides of the draw-call hook.
     */
    @Inject(method = RENDER_METHOD,
            at = @At(value = "INVOKE", target = CALCULATE_POSE))
    private void moreanimation$restore(@Coerce Object animatable, class_2960 texture, float entityYaw, float partialTick,
                                       class_4587 poseStack, class_4597 buffer, int packedLight, CallbackInfo ci) {
        GroomingYsm.restore(animatable);
        YsmStandingHandPose.restore(animatable);
        YsmAnimationBridge.before(animatable);
    }

    /**
     * Shift AFTER places this handler right after the pose calculation returns. The bridge is
     * handed the render's partial tick here.
     */
    @Inject(method = RENDER_METHOD,
            at = @At(value = "INVOKE", target = CALCULATE_POSE, shift = At.Shift.AFTER))
    private void moreanimation$apply(@Coerce Object animatable, class_2960 texture, float entityYaw, float partialTick,
                                     class_4587 poseStack, class_4597 buffer, int packedLight, CallbackInfo ci) {
        YsmAnimationBridge.after(animatable, partialTick);
        YsmFaceAnchors.prepare(animatable);
    }

    /**
     * Targets an inner call on this same class, with a longer signature that includes a render
     * type, a vertex consumer and four floats. BEFORE runs these steps just ahead of that draw.
     */
    @Inject(method = RENDER_METHOD,
            at = @At(value = "INVOKE",
                    target = "Lcom/elfmcys/yesstevemodel/oOOoOOO0OooOO0ooOo0OoO0o;"
                            + "OoOo0OooO0OOO0Oo00000o00(Lcom/elfmcys/yesstevemodel/o00oo00o000oo00o00OOooOO;"
                            + "Lcom/elfmcys/yesstevemodel/O0OOo00o00Oo0OO0oO0O0oOo;FLnet/minecraft/class_1921;"
                            + "Lnet/minecraft/class_4587;Lnet/minecraft/class_4597;ILnet/minecraft/class_4588;"
                            + "IIFFFF)V", shift = At.Shift.BEFORE))
    private void moreanimation$standingHand(@Coerce Object animatable, class_2960 texture, float entityYaw,
                                            float partialTick, class_4587 stack, class_4597 buffer, int light,
                                            CallbackInfo ci) {
        // The owned animation is applied first. After that, the hand pose and the grooming changes
        // are applied, each working on the same pose stack.
        YsmAnimationBridge.applyOwned(animatable);
        YsmStandingHandPose.apply(animatable, stack, partialTick);
        GroomingYsm.apply(animatable, stack);
    }

    /**
     * Same inner draw call as above, but shifted AFTER. Every capture below therefore sees the
     * pose stack as it stands once that draw has returned.
     */
    @Inject(method = RENDER_METHOD,
            at = @At(value = "INVOKE",
                    target = "Lcom/elfmcys/yesstevemodel/oOOoOOO0OooOO0ooOo0OoO0o;"
                            + "OoOo0OooO0OOO0Oo00000o00(Lcom/elfmcys/yesstevemodel/o00oo00o000oo00o00OOooOO;"
                            + "Lcom/elfmcys/yesstevemodel/O0OOo00o00Oo0OO0oO0O0oOo;FLnet/minecraft/class_1921;"
                            + "Lnet/minecraft/class_4587;Lnet/minecraft/class_4597;ILnet/minecraft/class_4588;"
                            + "IIFFFF)V", shift = At.Shift.AFTER))
    private void moreanimation$captureFace(@Coerce Object animatable, class_2960 texture, float entityYaw,
                                           float partialTick, class_4587 stack, class_4597 buffer, int light,
                                           CallbackInfo ci) {
        // Each capture takes only the render arguments it uses: the tail and tear captures also
        // take the texture, and the tear capture also takes the buffer and light.
        YsmFaceAnchors.capture(animatable, stack);
        YsmTailAnchors.capture(animatable, texture, stack);
        YsmTearAnchors.capture(animatable, texture, stack, buffer, light);
        YsmBlanketPoseCapture.capture(animatable, stack, buffer);
        MoodHeadAnchors.ysm(animatable, stack, buffer);
    }

    /**
     * A RETURN injection runs at each return point of the hooked method, so the cleanup below runs
     * whenever the method returns normally.
     */
    @Inject(method = RENDER_METHOD, at = @At("RETURN"))
    private void moreanimation$finishFace(@Coerce Object animatable, class_2960 texture, float entityYaw,
                                          float partialTick, class_4587 stack, class_4597 buffer, int light,
                                          CallbackInfo ci) {
        GroomingYsm.restore(animatable);
        YsmStandingHandPose.restore(animatable);
        YsmFaceAnchors.finish();
        YsmAnimationBridge.forgetOwned(animatable);
        // Runs last, after the owned state has been forgotten, and draws with the render's own
        // buffer and light.
        YsmTearAnchors.drawAttachment(animatable, buffer, light);
    }
}
