/*
 * At the head of every class_1309 tick, before the rest of the tick, passes the entity to the
 * blanket handler and then to the face-cake tick handler. The entity type is not filtered here.
 */
package com.github.QuadaNo.moreanimation.mixin;

import com.github.QuadaNo.moreanimation.facecake.FaceCakeServer;
import com.github.QuadaNo.moreanimation.sleepblanket.AutoMaidBlanket;

import net.minecraft.class_1309;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1309.class)
public abstract class LivingTickFeaturesMixin {
    @Inject(method = "tick", at = @At("HEAD"))
    private void moreanimation$livingTick(CallbackInfo callback) {
        class_1309 self = (class_1309) (Object) this;
        AutoMaidBlanket.livingTick(self);
        FaceCakeServer.livingTick(self);
    }
}
