/*
 * Uses a real server world and class_1542 entities to check the mixin config: entities become
 * PersistentData, and their data travels through NBT. An empty store writes no ForgeData tag, a
 * nested compound survives into a fresh entity, and loading NBT without the tag empties the store.
 */
package com.github.QuadaNo.moreanimation.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;


import java.nio.file.Path;

import net.minecraft.class_1297;
import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;

/** The loader applies the mod's mixin config: entities carry PersistentData through NBT. */
class PersistentDataTest {
    @Test
    void persistentDataSurvivesSaveAndLoad() {
        class_3218 world = new class_3218(new MinecraftServer(Path.of("target/test-run/world")), MinecraftServer.OVERWORLD);
        class_1297 entity = new class_1542(world, 0, 0, 0, class_1799.field_8037);
        assertTrue(entity instanceof PersistentData);
        // The compound from method_5647 must lack ForgeData while nothing has been stored.
        assertFalse(entity.method_5647(new class_2487()).method_10545("ForgeData"), "empty data writes no tag");

        class_2487 inner = new class_2487();
        inner.method_10566("mood", new class_2487());
        PersistentData.get(entity).method_10566("moreanimation", inner);
        // saved now carries the moreanimation compound holding an empty mood compound.
        class_2487 saved = entity.method_5647(new class_2487());

        class_1297 loaded = new class_1542(world, 0, 0, 0, class_1799.field_8037);
        // A second entity reads the saved compound. assertEquals compares with equals, so the
        // loaded data need not be the same object.
        loaded.method_5651(saved);
        assertEquals(inner, PersistentData.get(loaded).method_10562("moreanimation"));
        // Loading a compound without ForgeData must empty the earlier data, not keep it.
        loaded.method_5651(new class_2487());
        assertTrue(PersistentData.get(loaded).method_33133(), "load without the tag clears the data");
    }
}
