/*
 * Turns four class_1309 hooks into platform events or callbacks. A HandItem is told when its use
 * stops, listeners can cancel an incoming hit or a death before it proceeds, and listeners can
 * replace the size returned by method_18377. Cancellation is read from the event right after
 * EventBus.post returns, so it must be set while the post runs.
 */
package com.github.QuadaNo.moreanimation.mixin;

import com.github.QuadaNo.moreanimation.core.HandItem;
import com.github.QuadaNo.moreanimation.platform.event.EntityEvent;
import com.github.QuadaNo.moreanimation.platform.event.EventBus;
import com.github.QuadaNo.moreanimation.platform.event.LivingDeathEvent;
import com.github.QuadaNo.moreanimation.platform.event.LivingIncomingDamageEvent;

import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_4048;
import net.minecraft.class_4050;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1309.class)
public abstract class FabricLivingEventsMixin {

    /*  stopUsingItem — 通知 HandItem 停止使用  */
    @Inject(method = "method_6021", at = @At("HEAD")) // stopUsingItem
    private void moreanimation$stopHand(CallbackInfo ci) {
        class_1309 living = (class_1309) (Object) this;
        class_1799 stack = living.method_6030();
        // Only stacks whose item is a HandItem are notified. Because this runs at HEAD, the stack,
        // the entity and its method_6014 value are passed before the original method runs.
        if (stack.method_7909() instanceof HandItem hand) {
            hand.onStopUsing(stack, living, living.method_6014());
        }
    }

    /*  hurt — 取消入站伤害  */
    @Inject(method = "method_5643",
            at = @At(value = "INVOKE",
                     target = "Lnet/minecraft/class_1309;method_6113()Z",
                     ordinal = 0),
            cancellable = true)
    private void incoming(class_1282 src, float amount, CallbackInfoReturnable<Boolean> cir) {
        // Placed at the first method_6113 call inside method_5643, so any code in method_5643
        // before that point has already run when listeners see the hit.
        LivingIncomingDamageEvent e = new LivingIncomingDamageEvent((class_1309) (Object) this, src, amount);
        EventBus.INSTANCE.post(e);
        // A canceled event makes method_5643 return false at this point, skipping the rest of its
        // body.
        if (e.isCanceled()) cir.setReturnValue(false);
    }

    /*  die — 取消死亡  */
    @Inject(method = "method_6078",
            at = @At("HEAD"),
            cancellable = true)
    private void death(class_1282 src, CallbackInfo ci) {
        // The event is built with a fixed third argument of 0.0F. Canceling at HEAD skips the
        // whole method_6078 body.
        LivingDeathEvent e = new LivingDeathEvent((class_1309) (Object) this, src, 0.0F);
        EventBus.INSTANCE.post(e);
        if (e.isCanceled()) ci.cancel();
    }

    /*  getDimensions — 替换实体尺寸  */
    @Inject(method = "method_18377",
            at = @At("RETURN"),
            cancellable = true)
    private void size(class_4050 pose, CallbackInfoReturnable<class_4048> cir) {
        EntityEvent.Size e = new EntityEvent.Size((class_1309) (Object) this, cir.getReturnValue());
        EventBus.INSTANCE.post(e);
        // The result is always replaced by getNewSize, so the event must yield a size even when no
        // listener changes it.
        cir.setReturnValue(e.getNewSize());
    }
}
