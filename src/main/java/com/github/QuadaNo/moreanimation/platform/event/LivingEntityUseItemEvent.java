/*
 * Immutable record of an entity finishing item use; the used item and the result stack are held as
 * separate values behind getter-style aliases.
 */
package com.github.QuadaNo.moreanimation.platform.event;

import net.minecraft.class_1309;
import net.minecraft.class_1799;

public final class LivingEntityUseItemEvent {
    public record Finish(class_1309 entity, class_1799 item, class_1799 resultStack) {
        public class_1309 getEntity() {
            return this.entity;
        }

        public class_1799 getItem() {
            return this.item;
        }

        public class_1799 getResultStack() {
            return this.resultStack;
        }
    }
}
