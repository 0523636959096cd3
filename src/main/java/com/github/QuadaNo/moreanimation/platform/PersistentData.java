package com.github.QuadaNo.moreanimation.platform;

import net.minecraft.class_1297;
import net.minecraft.class_2487;

/**
 * Per-entity compound tag storage. Entities implement this interface;
 * {@link #get} casts an entity to it and returns its tag.
 */
public interface PersistentData {

    /** Returns the entity's persistent compound tag. */
    class_2487 moreanimation$data();

    /**
     * Throws ClassCastException if the entity's class does not implement this interface.
     */
    static class_2487 get(class_1297 entity) {
        return ((PersistentData) entity).moreanimation$data();
    }
}
