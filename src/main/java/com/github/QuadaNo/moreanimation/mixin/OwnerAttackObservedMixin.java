/*
 * At the head of attack on class_3222, before the attack is carried out, reports the player and
 * target to the standing-hand, grooming and mood handlers in that order. order 900 places this
 * before injections at the same point that use the default order of 1000.
 */
package com.github.QuadaNo.moreanimation.mixin;

import com.github.QuadaNo.moreanimation.compat.event.StandingHandEvent;
import com.github.QuadaNo.moreanimation.groom.GroomingSession;
import com.github.QuadaNo.moreanimation.moodvfx.MaidMoodGameplayEvents;

import net.minecraft.class_1297;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_3222.class)
public abstract class OwnerAttackObservedMixin {
    @Inject(method = "attack", at = @At("HEAD"), order = 900)
    private void moreanimation$observeOwnerAttack(class_1297 target, CallbackInfo ci) {
        class_3222 player = (class_3222) (Object) this;
        StandingHandEvent.attack(player, target);
        GroomingSession.attack(player, target);
        MaidMoodGameplayEvents.ownerAttack(player, target);
    }
}
