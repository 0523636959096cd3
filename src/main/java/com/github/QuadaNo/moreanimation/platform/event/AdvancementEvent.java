/*
 * Record pairing a class_3222 entity with a class_8779 advancement, with getter-style aliases of
 * the record accessors.
 */
package com.github.QuadaNo.moreanimation.platform.event;

import net.minecraft.class_3222;
import net.minecraft.class_8779;

public final class AdvancementEvent {
    public record AdvancementEarnEvent(class_3222 entity, class_8779 advancement) {
        public class_3222 getEntity() {
            return this.entity;
        }

        public class_8779 getAdvancement() {
            return this.advancement;
        }
    }
}
