/*
 * Wraps the whole of class_2985's method_12878. It posts an AdvancementEarnEvent for field_13391
 * only when the original call grants a criterion and that grant moves the node's progress from not
 * done to done, judged by method_740 before and after.
 */
package com.github.QuadaNo.moreanimation.mixin;

import com.github.QuadaNo.moreanimation.platform.event.AdvancementEvent;
import com.github.QuadaNo.moreanimation.platform.event.EventBus;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.class_167;
import net.minecraft.class_2985;
import net.minecraft.class_3222;
import net.minecraft.class_8779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(class_2985.class)
public abstract class FabricAdvancementMixin {
    @Shadow
    private class_3222 field_13391;

    @Shadow
    public abstract class_167 method_12882(class_8779 advancementNode);

    @WrapMethod(method = "method_12878")
    private boolean moreanimation$earned(class_8779 advancementNode, String criterion, Operation<Boolean> original) {
        // Taken before the original runs. Without this snapshot, any later grant on an already
        // finished node would post the event again.
        boolean wasDone = this.method_12882(advancementNode).method_740();
        boolean granted = original.call(advancementNode, criterion);
        // All three conditions must hold. For a node with two criteria, granting the first returns
        // true but method_740 stays false, so nothing is posted; granting the second flips it and
        // posts once.
        if (granted && !wasDone && this.method_12882(advancementNode).method_740()) {
            EventBus.INSTANCE.post(new AdvancementEvent.AdvancementEarnEvent(field_13391, advancementNode));
        }
        return granted;
    }
}
