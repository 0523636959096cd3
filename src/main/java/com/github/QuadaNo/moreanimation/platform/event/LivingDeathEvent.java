package com.github.QuadaNo.moreanimation.platform.event;

import net.minecraft.class_1282;
import net.minecraft.class_1309;

/**
 * Posted when a living entity dies. Canceling it keeps the entity alive.
 */
public final class LivingDeathEvent extends EventBus.Cancellable {
    private final class_1309 entity;

    /**
     * Only the entity is kept; the source and amount are accepted but neither stored nor exposed.
     */
    public LivingDeathEvent(class_1309 entity, class_1282 source, float amount) {
        this.entity = entity;
    }

    public class_1309 getEntity() {
        return this.entity;
    }
}
