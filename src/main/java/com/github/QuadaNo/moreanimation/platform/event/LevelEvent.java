/*
 * Record naming the unloaded level, with getLevel aliasing its accessor.
 */
package com.github.QuadaNo.moreanimation.platform.event;

import net.minecraft.class_1937;

public final class LevelEvent {
    public record Unload(class_1937 level) {
        public class_1937 getLevel() {
            return this.level;
        }
    }
}
