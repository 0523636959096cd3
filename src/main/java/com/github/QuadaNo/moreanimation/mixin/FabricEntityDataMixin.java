/*
 * Attaches one extra class_2487 to every class_1297 and exposes it through PersistentData. On
 * method_5647 it is written into the entity's compound under the key ForgeData. At the start of
 * method_5651 it is replaced by whatever that key yields. Callers of moreanimation$data get the
 * field's current object, which a later load swaps out.
 */
package com.github.QuadaNo.moreanimation.mixin;

import com.github.QuadaNo.moreanimation.platform.PersistentData;

import net.minecraft.class_1297;
import net.minecraft.class_2487;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1297.class)
public abstract class FabricEntityDataMixin implements PersistentData {

    @Unique
    private class_2487 moreanimation$data = new class_2487();

    @Override
    public class_2487 moreanimation$data() {
        return moreanimation$data;
    }

    @Inject(method = "method_5647", at = @At("RETURN"))
    private void save(class_2487 compound, CallbackInfoReturnable<class_2487> cir) {
        // When method_33133 is true for the data, the write is skipped and the saved compound gets
        // no ForgeData entry.
        if (!moreanimation$data.method_33133()) {
            compound.method_10566("ForgeData", moreanimation$data.method_10553());
        }
    }

    @Inject(method = "method_5651", at = @At("HEAD"))
    private void load(class_2487 compound, CallbackInfo ci) {
        // Runs at HEAD and replaces the field outright instead of merging into it, so anything
        // stored before loading is dropped.
        moreanimation$data = compound.method_10562("ForgeData").method_10553();
    }
}
