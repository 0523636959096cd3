/*
 * Hooks the end of the camera's per-frame setup so that, while grooming, the camera's rotation and
 * position are replaced with a view GroomingClient derives from the position vanilla just set.
 */
package com.github.QuadaNo.moreanimation.mixin;

import com.github.QuadaNo.moreanimation.groom.GroomingClient;

import net.minecraft.class_1297;
import net.minecraft.class_1922;
import net.minecraft.class_243;
import net.minecraft.class_4184;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_4184.class)
public abstract class GroomingCameraMixin {
    /**
     * These shadows call the camera's own rotation and position setters and its position getter
     * from the injected code.
     */
    @Shadow
    protected abstract void method_19325(float yaw, float pitch);

    @Shadow
    protected abstract void method_19322(class_243 position);

    @Shadow
    public abstract class_243 method_19326();

    /** While the grooming screen is open, the camera takes the grooming view set up from the eye. */
    @Inject(method = "method_19321", at = @At("TAIL"))
    private void moreanimation$groomingView(class_1922 area, class_1297 entity, boolean thirdPerson, boolean inverseView,
                                            float partialTick, CallbackInfo ci) {
        // A null view leaves the camera exactly as vanilla placed it.
        GroomingClient.View view = GroomingClient.view(method_19326());
        if (view != null) {
            method_19325(view.yaw(), view.pitch());
            method_19322(view.position());
        }
    }
}
