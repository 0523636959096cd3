/*
 * Carries the damaged entity and the damage source to handlers on the mod's event bus, which read
 * them through the getters.
 */
package com.github.QuadaNo.moreanimation.platform.event;

import net.minecraft.class_1282;
import net.minecraft.class_1309;

/**
 * Posted before damage is applied. Canceling it stops the damage.
 */
public class LivingIncomingDamageEvent extends EventBus.Cancellable {
    private final class_1309 entity;
    private final class_1282 source;

    public LivingIncomingDamageEvent(class_1309 entity, class_1282 source, float amount) {
        this.entity = entity;
        this.source = source;
    }

    public class_1309 getEntity() {
        return this.entity;
    }

    public class_1282 getSource() {
        return this.source;
    }
}
