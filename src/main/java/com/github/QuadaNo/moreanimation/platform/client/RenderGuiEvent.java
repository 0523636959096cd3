/*
 * Record carrying one class_332 value, returned both by getGuiGraphics and by the record accessor.
 */
package com.github.QuadaNo.moreanimation.platform.client;

import net.minecraft.class_332;

public final class RenderGuiEvent {
    public record Post(class_332 gui) {
        public class_332 getGuiGraphics() {
            return this.gui;
        }
    }
}
