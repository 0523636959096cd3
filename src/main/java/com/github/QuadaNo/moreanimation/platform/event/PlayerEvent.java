/*
 * Groups three immutable player records: logout, dimension change, and starting to track a target
 * entity. Each exposes the player through getEntity.
 */
package com.github.QuadaNo.moreanimation.platform.event;

import net.minecraft.class_1297;
import net.minecraft.class_1657;

public final class PlayerEvent {
    public record PlayerLoggedOutEvent(class_1657 player) {
        public class_1657 getEntity() {
            return this.player;
        }
    }

    public record PlayerChangedDimensionEvent(class_1657 player) {
        public class_1657 getEntity() {
            return this.player;
        }
    }

    public record StartTracking(class_1657 player, class_1297 target) {
        public class_1657 getEntity() {
            return this.player;
        }

        public class_1297 getTarget() {
            return this.target;
        }
    }
}
