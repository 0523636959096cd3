/*
 * Damage events built on LivingIncomingDamageEvent. Pre keeps its own mutable damage, which starts
 * at the constructor amount and which handlers can read and overwrite.
 */
package com.github.QuadaNo.moreanimation.platform.event;

import net.minecraft.class_1282;
import net.minecraft.class_1309;

public final class LivingDamageEvent {
    public static class Pre extends LivingIncomingDamageEvent {
        private float damage;

        public Pre(class_1309 entity, class_1282 source, float amount) {
            super(entity, source, amount);
            this.damage = amount;
        }

        public float getNewDamage() {
            return this.damage;
        }

        public void setNewDamage(float damage) {
            this.damage = damage;
        }
    }

    /**
     * Adds nothing to Pre, but because the bus matches exact classes, Pre handlers do not receive
     * Post events.
     */
    public static final class Post extends Pre {
        public Post(class_1309 entity, class_1282 source, float amount) {
            super(entity, source, amount);
        }
    }
}
