/*
 * Plays example/persistent-data.txt, which saves and loads the world. It checks that Reimu's
 * ForgeData written at save returns unchanged at load, and that her thunder-sleep state carries on
 * from it.
 */
package com.github.QuadaNo.moreanimation.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;

/** Persistent data, started as the example starts it: a world save and load. */
class PersistentDataJobTest {
    private static List<String> lines(List<String> lines, String... parts) {
        return lines.stream().filter(line -> List.of(parts).stream().allMatch(line::contains)).toList();
    }

    @Test
    void aMaidsForgeDataComesBackWithTheWorldAndHerStateCarriesOn() throws Exception {
        List<String> lines = Main.play(Files.readString(Path.of("example/persistent-data.txt")));
        // getFirst throws if either line is missing. data is the saved line from " ForgeData=" to
        // its end.
        String saved = lines(lines, "[nbt] saved Reimu ").getFirst(), loaded = lines(lines, "[nbt] loaded Reimu ").getFirst();
        String data = saved.substring(saved.indexOf(" ForgeData="));
        assertTrue(data.contains("moreanimation_thunder_sleep={") && data.contains("moreanimation_auto_blanket_sleep={"), data);
        // The loaded line must end with that same text, so the data returns intact and last in the
        // line.
        assertTrue(loaded.endsWith(data), loaded);
        assertEquals(2, lines(lines, "[S2C] moreanimation:animation_sync", "action=thunder_curl_sleep,").size(), "she curls up again after the load");
        // A single fear bubble means the loaded cycle was not started over.
        assertEquals(1, lines(lines, "bubble.moreanimation.thunder_sleep.fear").size(), "frightened once: the loaded cycle was read");
    }
}
