/*
 * Record carrying the ticked player, exposed through getEntity.
 */
package com.github.QuadaNo.moreanimation.platform.event;

import net.minecraft.class_1657;

public final class PlayerTickEvent {
    public record Post(class_1657 player) {
        public class_1657 getEntity() {
            return this.player;
        }
    }
}
