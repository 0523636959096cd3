/*
 * Gives every entity a compound tag exposed through EntityState. The tag is written under
 * "MoreAnimationData" when the entity saves and replaced from that key when it loads, so the state
 * persists with the entity.
 */
package com.github.QuadaNo.moreanimation.mixin;

import com.github.QuadaNo.moreanimation.platform.EntityState;

import net.minecraft.class_1297;
import net.minecraft.class_2487;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Adds persisted compound-tag state to every Minecraft entity. */
@Mixin(class_1297.class)
public abstract class EntityStateMixin implements EntityState {
    /**
     * Starts empty for each entity.
     */
    @Unique private class_2487 moreanimation$state = new class_2487();

    @Override
    public class_2487 moreanimation$getState() {
        return moreanimation$state;
    }

    @Inject(method = "saveWithoutId", at = @At("RETURN"))
    private void moreanimation$save(class_2487 output, CallbackInfoReturnable<class_2487> callback) {
        // Empty state is skipped, so entities that never set anything add no key to their saved
        // data.
        if (!moreanimation$state.method_33133()) {
            output.method_10566("MoreAnimationData", moreanimation$state.method_10553());
        }
    }

    @Inject(method = "load", at = @At("HEAD"))
    private void moreanimation$load(class_2487 input, CallbackInfo callback) {
        // This runs at the head of load and replaces the whole state rather than merging into it.
        moreanimation$state = input.method_10562("MoreAnimationData").method_10553();
    }
}
