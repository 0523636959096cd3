/*
 * Reads a per-entity class_2487 through an interface; get casts the entity to it and delegates.
 */
package com.github.QuadaNo.moreanimation.platform;

import net.minecraft.class_1297;
import net.minecraft.class_2487;

public interface EntityState {
    class_2487 moreanimation$getState();

    static class_2487 get(class_1297 entity) {
        return ((EntityState) entity).moreanimation$getState();
    }
}
