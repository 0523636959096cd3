package com.github.QuadaNo.moreanimation.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;


import net.minecraft.class_1297;
import net.minecraft.class_2487;

import org.junit.jupiter.api.Test;

/** The loader applies the mod's mixin config: entities carry PersistentData through NBT. */
class PersistentDataTest {
    @Test
    void persistentDataSurvivesSaveAndLoad() {
        class_1297 entity = new class_1297();
        assertTrue(entity instanceof PersistentData);
        class_2487 empty = entity.method_5647(new class_2487());
        assertTrue(empty.method_33133(), "empty data writes no tag");

        class_2487 inner = new class_2487();
        inner.method_10566("mood", new class_2487());
        PersistentData.get(entity).method_10566("moreanimation", inner);
        class_2487 saved = entity.method_5647(new class_2487());

        class_1297 loaded = new class_1297();
        loaded.method_5651(saved);
        assertEquals(inner, PersistentData.get(loaded).method_10562("moreanimation"));
        loaded.method_5651(new class_2487());
        assertTrue(PersistentData.get(loaded).method_33133(), "load without the tag clears the data");
    }
}
