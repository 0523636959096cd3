/*
 * Immutable record of an entity and the level it leaves, with getter-style aliases.
 */
package com.github.QuadaNo.moreanimation.platform.event;

import net.minecraft.class_1297;
import net.minecraft.class_1937;

public record EntityLeaveLevelEvent(class_1297 entity, class_1937 level) {
    public class_1297 getEntity() {
        return this.entity;
    }

    public class_1937 getLevel() {
        return this.level;
    }
}
