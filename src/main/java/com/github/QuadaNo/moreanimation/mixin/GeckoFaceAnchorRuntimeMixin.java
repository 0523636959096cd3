/*
 * Hooks the maid renderer at three points of each draw, acting only for EntityMaid. At the head of
 * render it begins a bone snapshot. After renderEarly has set up the pose stack, it applies the
 * snapshot and pose adjustments, then captures face, tear, tail, blanket and mood anchors from the
 * current model. At the return of render it restores grooming geometry, forgets and ends the
 * snapshot, and draws the face cake. The begin, apply and end steps must keep this order within
 * one render call.
 */
package com.github.QuadaNo.moreanimation.mixin;

import com.github.QuadaNo.moreanimation.client.GeckoFaceAnchors;
import com.github.QuadaNo.moreanimation.client.GeckoTailAnchors;
import com.github.QuadaNo.moreanimation.client.InteractionBoneSnapshot;
import com.github.QuadaNo.moreanimation.client.Sit2Grounding;
import com.github.QuadaNo.moreanimation.client.StandingHandPose;
import com.github.QuadaNo.moreanimation.client.tears.GeckoTearAnchors;
import com.github.QuadaNo.moreanimation.facecake.FaceCakeRenderer;
import com.github.QuadaNo.moreanimation.groom.GroomingGeometry;
import com.github.QuadaNo.moreanimation.moodvfx.client.MoodHeadAnchors;
import com.github.QuadaNo.moreanimation.sleepblanket.BlanketPoseCapture;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.AnimatableEntity;

import net.minecraft.class_1309;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Hooks the maid GeckoLib renderer to capture bone anchors and apply pose tweaks while its transform stack is alive. */
@Pseudo
@Mixin(targets = "com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.GeoReplacedEntityRenderer", remap = false)
public abstract class GeckoFaceAnchorRuntimeMixin {
    /**
     * renderEarly receives no animatable parameter, so that hook reads this shadowed field and
     * checks it for null.
     */
    @Shadow(remap = false) protected AnimatableEntity currentAnimatable;

    @Inject(method = "render(Lnet/minecraft/class_1309;Lcom/github/tartaricacid/touhoulittlemaid/geckolib3/core/AnimatableEntity;FFLnet/minecraft/class_4587;Lnet/minecraft/class_4597;I)V",
            at = @At("HEAD"), remap = false)
    private void moreanimation$beginOwned(class_1309 entity, AnimatableEntity animatable,
                                          float yaw, float partialTick, class_4587 stack, class_4597 buffers,
                                          int light, CallbackInfo callback) {
        // The snapshot is begun before renderEarly runs for this maid.
        if (entity instanceof EntityMaid maid) {
            InteractionBoneSnapshot.begin(maid);
        }
    }

    @Inject(method = "render(Lnet/minecraft/class_1309;Lcom/github/tartaricacid/touhoulittlemaid/geckolib3/core/AnimatableEntity;FFLnet/minecraft/class_4587;Lnet/minecraft/class_4597;I)V",
            at = @At("RETURN"), remap = false)
    private void moreanimation$groomRestore(class_1309 entity, AnimatableEntity animatable,
                                            float yaw, float partialTick, class_4587 stack, class_4597 buffers,
                                            int light, CallbackInfo callback) {
        // restore and forget need the animatable's model and are skipped when it is null. end and
        // the face-cake draw still run for every maid.
        if (entity instanceof EntityMaid && animatable != null) {
            GroomingGeometry.restore(animatable.getCurrentModel());
            InteractionBoneSnapshot.forget(animatable.getCurrentModel());
        }
        if (entity instanceof EntityMaid maid) {
            InteractionBoneSnapshot.end(maid);
            // The face cake is drawn after the model, with the same buffers and light.
            FaceCakeRenderer.draw(maid, buffers, light);
        }
    }

    @Inject(method = "renderEarly(Lnet/minecraft/class_1309;Lnet/minecraft/class_4587;FLnet/minecraft/class_4597;Lnet/minecraft/class_4588;IIFFFF)V",
            at = @At("RETURN"), remap = false)
    private void moreanimation$captureFace(class_1309 entity, class_4587 stack,
                                           float partialTick, class_4597 buffers, class_4588 consumer, int light,
                                           int overlay, float red, float green, float blue, float alpha,
                                           CallbackInfo callback) {
        // This runs at the return of renderEarly, so stack holds the transforms set up there.
        if (entity instanceof EntityMaid maid && currentAnimatable != null) {
            // The snapshot is applied first. Grooming, hand pose and sit grounding then adjust the
            // pose, and every capture below comes after them, so the captures see the model and
            // stack as those steps left them.
            InteractionBoneSnapshot.apply(maid, currentAnimatable.getCurrentModel());
            GroomingGeometry.gecko(maid, currentAnimatable.getCurrentModel(), stack);
            StandingHandPose.gecko(
                    maid, currentAnimatable.getCurrentModel(), stack, partialTick);
            Sit2Grounding.apply(
                    maid, currentAnimatable, stack, partialTick);
            // Face and tail anchors are keyed by method_5628, while tears, blanket and mood
            // receive the maid itself.
            GeckoFaceAnchors.capture(maid.method_5628(), currentAnimatable.getCurrentModel(), stack);
            GeckoTearAnchors.capture(maid, currentAnimatable.getCurrentModel(), currentAnimatable.getTextureLocation(),
                    stack, buffers, light);
            GeckoTailAnchors.capture(maid.method_5628(), currentAnimatable.getCurrentModel(),
                    currentAnimatable.getTextureLocation(), stack);
            BlanketPoseCapture.gecko(
                    maid, currentAnimatable.getCurrentModel(), stack, buffers);
            MoodHeadAnchors.gecko(
                    maid, currentAnimatable.getCurrentModel(), stack, buffers);
        }
    }
}
