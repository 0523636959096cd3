/*
 * Plays example scripts through Main.play and checks the printed traces of crying: damage past a
 * configured threshold, a maid kept on a lead for 30 seconds and comforted with the hand item, and
 * the expression screen's manual switch, including a refusal from too far away.
 */
package com.github.QuadaNo.moreanimation.compat.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;

/** Crying and tears, started as the example starts them: hits past the threshold, a leash, the expression screen's switch. */
class CryingJobTest {
    /**
     * Sets the threshold through the config screen by the option's comment text and saves;
     * formatted with 10 for the test and 20 afterwards to restore the default.
     */
    private static final String THRESHOLD = "config open\nconfig set 女仆在相隔不超过30秒的连续受伤中累计伤害达到此值时哭泣 = %s\nconfig save\n";
    /**
     * Creates player Alex and his maid Reimu, then lets 5 ticks pass.
     */
    private static final String START = "player Alex\nmaid Reimu owner=Alex\ntick 5\n";

    /**
     * Counts the lines that contain every given part.
     */
    private static long count(List<String> lines, String... parts) {
        return lines.stream().filter(line -> List.of(parts).stream().allMatch(line::contains)).count();
    }

    /** Three hits of 4 against a threshold of 10 (set back to its default at the end). */
    private static List<String> hits(int count) {
        // Hits of 4 come 11 ticks apart, well inside the window: three make 12, past 10, two only
        // 8. Nine tick-and-render rounds draw the tears, F8 pressed before and after one frame
        // shows the debug text on that frame only, and 400 ticks outlast the crying.
        return Main.play(START + THRESHOLD.formatted(10) + "damage Reimu 4\ntick 11\n".repeat(count)
                + "tick 2\nrender 1\n".repeat(9) + "key F8\nrender 1\nkey F8\ntick 400\n" + THRESHOLD.formatted(20));
    }

    @Test
    void damagePastTheThresholdCriesWithTears() {
        List<String> lines = hits(3);
        // Damage crying sends two syncs: one with the span, and one with start and end 0 when it
        // stops.
        List<String> cry = lines.stream().filter(l -> l.startsWith("[S2C] moreanimation:crying_sync") && l.contains("reason=DAMAGE_ACCUMULATION")).toList();
        assertEquals(2, cry.size(), "start, then stop");
        String[] span = cry.getFirst().replaceAll(".*start=(\\d+), end=(\\d+)]", "$1 $2").split(" ");
        // 400 ticks is 20 s at 20 ticks per second.
        assertEquals(20 * 20, Long.parseLong(span[1]) - Long.parseLong(span[0]), "20 s of crying");
        assertEquals(1, count(lines, "[bubble] ", " bubble.moreanimation.cry_damage."));
        assertEquals(1, count(lines, "[S2C] moreanimation:expression_sync", "expression=sosad"));
        assertEquals(1, count(lines, "[S2C] moreanimation:mood_visual", "effect=SAD_RAIN_CLOUD, reason=SAD_REQUIRED", "sosad=true, tears=true"));
        // One tear draw per rendered frame: the nine rounds plus the F8 frame make 10.
        assertEquals(10, count(lines, "[draw] entity_translucent[moreanimation:textures/effect/tear.png] "));
        assertEquals(2, count(lines, "[particle] minecraft:falling_water "), "a drop from each eye");
        assertEquals(1, count(lines, "[screen] text 8,8 gui.moreanimation.tears.debug[", ", tlm, head]"));
        assertEquals(1, count(lines, "[S2C] moreanimation:crying_sync", "reason=DAMAGE_ACCUMULATION, start=0, end=0]"));
        // When crying ends, a sunny rainbow follows the sad rain cloud.
        assertEquals(1, count(lines, "[S2C] moreanimation:mood_visual", "effect=SUNNY_RAINBOW, reason=CLEAR_AFTER_SAD"));
    }

    @Test
    void damageBelowTheThresholdDoesNot() {
        List<String> lines = hits(2);
        // Two hits of 4 make 8, under the threshold 10, so no sync is sent and no tears are drawn.
        assertEquals(0, count(lines, "[S2C] moreanimation:crying_sync"));
        assertEquals(0, count(lines, "tear.png"));
    }

    @Test
    void leashedThirtySecondsSheCriesUntilSoothed() {
        String leashed = START + "hold Alex minecraft:lead\nuse Alex Reimu\n";
        // 598 ticks on the lead, just under the 600 of 30 s, is not enough.
        assertEquals(0, count(Main.play(leashed + "tick 598"), "[S2C] moreanimation:crying_sync"));
        // After 601 ticks she cries with an open end (Long.MAX_VALUE) until the hand item comforts
        // her and the stop sync is sent.
        List<String> lines = Main.play(leashed + "tick 601\nhold Alex moreanimation:hand\nuse Alex Reimu\ntick 2");
        assertEquals(1, count(lines, "[S2C] moreanimation:crying_sync", "reason=RESTRAINT", "end=9223372036854775807]"));
        assertEquals(1, count(lines, "[S2C] moreanimation:crying_sync", "reason=RESTRAINT, start=0, end=0]"));
    }

    @Test
    void expressionScreenSwitchesManualCrying() {
        // Opens the screen, then clicks the switch at 427,240 twice, with 3 ticks and a render
        // after each click so the label can be read.
        List<String> lines = Main.play(START + "hold Alex moreanimation:expression_item\nuse Alex Reimu\nrender 1\n"
                + "mouse move 427 240\nmouse down\nmouse up\ntick 3\nrender 1\nmouse down\nmouse up\ntick 3\nrender 1");
        assertEquals(1, count(lines, "[C2S] moreanimation:manual_crying", "enabled=true]"));
        assertEquals(1, count(lines, "[C2S] moreanimation:manual_crying", "enabled=false]"));
        assertTrue(lines.containsAll(List.of("[actionbar] Alex: message.moreanimation.tears.on", "[actionbar] Alex: message.moreanimation.tears.off")));
        // Finds the MANUAL on sync (open end) and the off sync, so the screen labels can be
        // ordered against them.
        int on = lines.indexOf(lines.stream().filter(l -> l.contains("reason=MANUAL") && l.endsWith("end=9223372036854775807]")).findFirst().orElseThrow());
        int off = lines.indexOf(lines.stream().filter(l -> l.contains("reason=MANUAL, start=0, end=0]")).findFirst().orElseThrow());
        List<String> labels = List.of("[screen] text 87,116 screen.moreanimation.expression.crying.off", "[screen] text 90,116 screen.moreanimation.expression.crying.on");
        // The switch follows the server's answer: off, on once the sync came, off again.
        assertTrue(lines.indexOf(labels.get(0)) < on && on < lines.indexOf(labels.get(1)) && lines.indexOf(labels.get(1)) < off
                && lines.lastIndexOf(labels.get(0)) > off);
    }

    @Test
    void switchIsRefusedFromTooFarAway() {
        // Alex is moved 30 blocks along z after the screen opens, so the click is refused with an
        // action bar message and no packet is sent.
        List<String> lines = Main.play(START + "hold Alex moreanimation:expression_item\nuse Alex Reimu\ntp Alex 0.5,0,30\ntick 1\n"
                + "mouse move 427 240\nmouse down\nmouse up\ntick 3");
        assertTrue(lines.contains("[actionbar] Alex: message.moreanimation.tears.invalid"));
        assertEquals(0, count(lines, "[C2S] moreanimation:manual_crying"));
    }
}
