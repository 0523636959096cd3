package com.github.QuadaNo.moreanimation.platform.event;

import net.minecraft.class_1282;
import net.minecraft.class_1309;

/**
 * Posted when a living entity dies. Canceling it keeps the entity alive.
 */
public final class LivingDeathEvent extends LivingIncomingDamageEvent {
    public LivingDeathEvent(class_1309 entity, class_1282 source, float amount) {
        super(entity, source, amount);
    }
}
