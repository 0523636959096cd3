/*
 * Record carrying the ticked entity, with getEntity aliasing the record accessor.
 */
package com.github.QuadaNo.moreanimation.platform.event;

import net.minecraft.class_1297;

public final class EntityTickEvent {
    public record Post(class_1297 entity) {
        public class_1297 getEntity() {
            return this.entity;
        }
    }
}
