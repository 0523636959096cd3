/*
 * Plays short scripts through Main.play and checks the mood effects sent for a maid. Those effects
 * are read from the S2C mood_visual packets as EFFECT/REASON layers, and from the draw and screen
 * lines the renderer leaves in the trace. START spawns Alex and his maid Reimu and runs 25 ticks
 * before each scenario.
 */
package com.github.QuadaNo.moreanimation.moodvfx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;

/** Mood visuals, started as the example starts them: the effects over a maid's head. */
class MoodVisualsJobTest {
    private static final String START = "player Alex\nmaid Reimu owner=Alex\ntick 25\n";

    /**
     * Lines that contain every given fragment.
     */
    private static long count(List<String> lines, String... parts) {
        return lines.stream().filter(line -> List.of(parts).stream().allMatch(line::contains)).count();
    }

    /** The mood packets' layers, "EFFECT/REASON" each. */
    private static List<String> layers(List<String> lines) {
        // Each "Snapshot[effect=..., reason=..." match becomes one layer, so a packet holding
        // several snapshots gives several entries, in trace order.
        return lines.stream().filter(l -> l.startsWith("[S2C] moreanimation:mood_visual ")).flatMap(l -> java.util.regex.Pattern
                .compile("Snapshot\\[effect=(\\w+), reason=(\\w+)").matcher(l).results().map(m -> m.group(1) + "/" + m.group(2))).toList();
    }

    @Test
    void whatTheOwnerHoldsAndEats() {
        // Alex holds, in turn, TNT, rotten flesh, nothing for 40 ticks, cake, and then an apple he
        // eats. The renders between these steps feed the draw and text checks.
        List<String> lines = Main.play(START + "hold Alex minecraft:tnt\ntick 3\nhold Alex minecraft:rotten_flesh\ntick 3\nrender 1\n"
                + "hold Alex minecraft:air\ntick 40\nhold Alex minecraft:cake\ntick 3\nhold Alex minecraft:apple\neat Alex\ntick 2\nrender 1\n"
                + "key F8\nrender 1\nkey F8");
        assertEquals(1, count(lines, "[S2C] moreanimation:expression_sync", "expression=chijing"));
        List<String> layers = layers(lines);
        for (String layer : List.of("EXCLAMATION/EXPRESSION_STARTED", "QUESTION/OWNER_BLACKLIST", "EXCLAMATION/OWNER_CAKE", "EXCLAMATION/OWNER_FINISHED_EATING")) {
            assertTrue(layers.contains(layer), layer);
        }
        // The question mark is drawn from its texture, while the exclamation mark shows up as
        // untextured debug quads.
        assertTrue(lines.contains("[draw] entity_translucent[moreanimation:textures/moodvfx/question_mark.png] 4"));
        assertTrue(lines.contains("[draw] debug_quads 124"), "the exclamation mark's pixels");
        // The overlay text at 8,40 must show the cake layer with anchor tlm and visible=true,
        // once.
        assertEquals(1, count(lines, "[screen] text 8,40 EXCLAMATION / OWNER_CAKE ", " anchor=tlm visible=true "));
    }

    @Test
    void tenHitsFromHerOwnerShowAnger() {
        // Nine hits and ten hits run as separate plays: nine give no OWNER_ATTACK_COUNTER layer,
        // ten do.
        List<String> nine = Main.play(START + "attack Alex Reimu\n".repeat(9) + "tick 2");
        assertEquals(0, count(nine, "reason=OWNER_ATTACK_COUNTER"));
        List<String> lines = Main.play(START + "attack Alex Reimu\n".repeat(10) + "tick 2\nrender 1");
        // Equality with a one-item list also means no other layer was sent in that run.
        assertEquals(List.of("ANGER/OWNER_ATTACK_COUNTER"), layers(lines));
        assertTrue(lines.contains("[draw] debug_quads 432"), "three anger marks");
    }

    @Test
    void wakingShowsTheSunOncePerDay() {
        String night = "sleep Reimu 0.5,0,4\ntick 5\nwake Reimu\ntick 2\nrender 1\n";
        // Reimu sleeps and wakes twice, with 60 ticks between the nights. distinct collapses the
        // layers to one kind, and count proves only one packet carried it.
        List<String> lines = Main.play(START + night + "tick 60\n" + night);
        assertEquals(List.of("SUNNY_RAINBOW/WAKE_DAILY"), layers(lines).stream().distinct().toList());
        assertEquals(1, count(lines, "effect=SUNNY_RAINBOW, reason=WAKE_DAILY"));
        assertTrue(lines.containsAll(List.of("[draw] entity_translucent[moreanimation:textures/moodvfx/rainbow.png] 4",
                "[draw] entity_translucent[moreanimation:textures/moodvfx/sun.png] 4")));
    }

    @Test
    void randomRollFollowsTheWorldChance() {
        // The config key is the world setting's own label, which mentions the 1200-tick check. %s
        // takes the chance in percent, and 1201 ticks pass one check.
        String chance = "config open\nconfig set 每只女仆每1200刻检查一次，太阳和彩虹与问号合计触发概率，单位百分比 = %s\nconfig save\ntick 1201";
        // At 100 a RANDOM_IDLE layer must appear; at 0 no line may mention RANDOM_IDLE.
        assertTrue(layers(Main.play(START + chance.formatted(100))).stream().anyMatch(l -> l.endsWith("/RANDOM_IDLE")));
        assertEquals(0, count(Main.play(START + chance.formatted(0)), "RANDOM_IDLE"));
    }
}
