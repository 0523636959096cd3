/*
 * Plays the example once and checks the startup traces: one mod class per entrypoint key, three
 * mixins applied, registry entries for four items, a tab, the blanket entity and three payloads,
 * both tabs listing the items, and three config files written.
 */
package com.github.QuadaNo.moreanimation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.main.Main;
import net.minecraft.client.main.Trace;

import org.junit.jupiter.api.Test;

/** The mod's start, as the example starts it: entrypoints, mixins, registrations, item groups and config files. */
class ExampleJobsTest {
    @Test
    void modStart() {
        // Main.play runs a script of commands and returns every line it printed; this one only
        // adds a player.
        List<String> lines = Main.play("player Alex");
        // Filtering by package keeps other mods' entrypoints out, so the count is exactly one of
        // ours per key.
        for (String key : List.of("main", "client", "modmenu")) {
            assertEquals(1, FabricLoader.getInstance().getEntrypoints(key, Object.class).stream()
                    .filter(e -> e.getClass().getName().startsWith("com.github.QuadaNo.moreanimation.")).count(), key);
        }
        assertTrue(lines.containsAll(List.of("[mixin] FabricLivingDamageMixin applied to net.minecraft.class_1309",
                "[mixin] FabricKeyMixin applied to net.minecraft.class_309", "[mixin] FabricAdvancementMixin applied to net.minecraft.class_2985")));
        assertTrue(Trace.lines("register").containsAll(List.of("item moreanimation:expression_item", "item moreanimation:hand",
                "item moreanimation:jade_foot", "item moreanimation:grooming_brush", "creative_mode_tab moreanimation:main",
                "entity_type moreanimation:sleep_blanket", "payload configuration S2C moreanimation:protocol_version",
                "payload play S2C moreanimation:face_cake_sync", "payload play C2S moreanimation:grooming_contact")));
        // The item list must match the tab line exactly, in the order ModItems registers the
        // items.
        String items = " [moreanimation:expression_item, moreanimation:hand, moreanimation:jade_foot, moreanimation:grooming_brush]";
        assertTrue(lines.containsAll(List.of("[tab] moreanimation:main" + items, "[tab] minecraft:tools_and_utilities" + items)));
        for (String file : List.of("moreanimation-common.toml", "moreanimation-mood-visual-client.toml", "moreanimation-sleepblanket-client.toml")) {
            // Each file must appear both in the config trace and on disk under the loader's config
            // directory.
            assertTrue(Trace.lines("config").stream().anyMatch(line -> line.endsWith(" config/" + file)), file);
            assertTrue(Files.isRegularFile(FabricLoader.getInstance().getConfigDir().resolve(file)), file);
        }
    }
}
