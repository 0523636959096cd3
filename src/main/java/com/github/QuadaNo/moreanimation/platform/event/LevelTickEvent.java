/*
 * Record carrying the ticked level, with getLevel aliasing its accessor.
 */
package com.github.QuadaNo.moreanimation.platform.event;

import net.minecraft.class_1937;

public final class LevelTickEvent {
    public record Post(class_1937 level) {
        public class_1937 getLevel() {
            return this.level;
        }
    }
}
