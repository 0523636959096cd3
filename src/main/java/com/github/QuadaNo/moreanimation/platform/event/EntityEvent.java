/*
 * Mutable size holder: the size starts as the constructor value, and any handler may replace it
 * with setNewSize, so a later reader sees the last value set; the entity stays fixed.
 */
package com.github.QuadaNo.moreanimation.platform.event;

import net.minecraft.class_1297;
import net.minecraft.class_4048;

public final class EntityEvent {
    public static final class Size {
        private final class_1297 entity;
        private class_4048 size;

        public Size(class_1297 entity, class_4048 size) {
            this.entity = entity;
            this.size = size;
        }

        public class_1297 getEntity() {
            return this.entity;
        }

        public class_4048 getNewSize() {
            return this.size;
        }

        public void setNewSize(class_4048 size) {
            this.size = size;
        }
    }
}
