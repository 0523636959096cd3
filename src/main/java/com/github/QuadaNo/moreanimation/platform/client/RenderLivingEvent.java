/*
 * Record of a living entity and a buffer source; the type parameters T and M appear in no field or
 * method.
 */
package com.github.QuadaNo.moreanimation.platform.client;

import net.minecraft.class_1309;
import net.minecraft.class_4597;

public final class RenderLivingEvent {
    public record Post<T, M>(class_1309 entity, class_4597 multiBufferSource) {
        public class_1309 getEntity() {
            return this.entity;
        }

        public class_4597 getMultiBufferSource() {
            return this.multiBufferSource;
        }
    }
}
