/*
 * Plays scripted grooming sessions through Main.play, which returns the run's trace as a list of
 * lines, and checks those lines for action-bar hints, screens, C2S and S2C packets, bubbles,
 * damage, favorability and NBT. The manual tests read example/grooming.txt, either whole or cut at
 * its "# Her parts", "# Turn her" and "# The End button" markers, and append their own ticks and
 * mouse moves. The invitation tests read example/auto-groom.txt. Every test uses count to match
 * lines holding every given fragment, and most use spawned to find the entity id each maid was
 * given.
 */
package com.github.QuadaNo.moreanimation.groom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;

/** Manual grooming and the auto-groom invitation, played as the examples play them. */
class GroomingJobsTest {
    /**
     * Counts the lines that contain every fragment, in any position. With no fragments, allMatch
     * is true, so every line counts.
     */
    private static long count(List<String> lines, String... parts) {
        return lines.stream().filter(line -> List.of(parts).stream().allMatch(line::contains)).count();
    }

    /** The entity the script spawned under this name, as the trace names it (EntityMaid#7). */
    private static String spawned(List<String> lines, String name) {
        // Takes the first line that begins "[spawn] name ". orElseThrow fails the test with
        // NoSuchElementException if that name was never spawned.
        String line = lines.stream().filter(l -> l.startsWith("[spawn] " + name + " ")).findFirst().orElseThrow();
        // Token 0 is "[spawn]" and token 1 is the name, so the id is read as token 3. A name
        // holding a space would shift it.
        return line.split(" ")[3];
    }

    @Test
    void manualGrooming() throws Exception {
        // Runs the whole example once. Every assertion in this test searches this one trace.
        List<String> lines = Main.play(Files.readString(Path.of("example/grooming.txt")));
        String maid = spawned(lines, "Reimu");
        // containsAll checks only that each line is present, not their order or how often they
        // occur.
        assertTrue(lines.containsAll(List.of("[actionbar] Alex: message.moreanimation.groom.chair",
                "[actionbar] Alex: message.moreanimation.groom.no_maid", "[actionbar] Alex: message.moreanimation.groom.approach",
                "[screen] open GroomingScreen screen.moreanimation.groom.title", "[screen] close")));
        // Exactly one sync carries the moresleep5 action in the whole run.
        assertEquals(1, count(lines, "[S2C] moreanimation:animation_sync", "action=moresleep5"));
        // The client must report the tail part by its id tail/tail at least once.
        assertTrue(count(lines, "[C2S] moreanimation:grooming_parts", "id=tail/tail") > 0);
        // The bubble key is matched only up to its trailing dot, so any variant of the with-grain
        // line counts, but exactly one must appear.
        assertEquals(1, count(lines, "[bubble] " + maid + " bubble.moreanimation.groom.with_grain."));
        assertEquals(1, count(lines, "[bubble] " + maid + " bubble.moreanimation.groom.against_grain."));
        // Comparing the filtered list to a one-item list also fails on any second damage line or
        // on a different source or values.
        assertEquals(List.of("[damage] " + maid + " moreanimation.playing 1.0 -> 19.0"), lines.stream().filter(l -> l.startsWith("[damage]")).toList());
        // A fixed tail packet and phase-2 packets at both 90.0 and 270.0 must each occur at least
        // once.
        assertTrue(count(lines, "[S2C] moreanimation:grooming_tail_packet", "fixed=true") > 0);
        assertTrue(count(lines, "[S2C] moreanimation:grooming_packet", "phase=2", "rotation=90.0") > 0);
        assertTrue(count(lines, "[S2C] moreanimation:grooming_packet", "phase=2", "rotation=270.0") > 0);
        // The earlier containsAll proves "[screen] close" exists, so indexOf is not -1 here. end
        // holds that line and everything after it.
        List<String> end = lines.subList(lines.indexOf("[screen] close"), lines.size());
        assertEquals(1, count(end, "[S2C] moreanimation:grooming_packet", "phase=-1"));
        // "action=," is an action field followed directly by its comma, which means an empty
        // action was synced exactly once after the close.
        assertEquals(1, count(end, "[S2C] moreanimation:animation_sync", "action=,"));
        assertEquals(1, count(end, "[S2C] moreanimation:interaction_guard", "active=false"));
        // The regex wants x beginning 0.5, y exactly 0.0 and z of one point something in her Pos
        // after the close.
        assertTrue(end.stream().anyMatch(l -> l.matches("\\[nbt] Reimu \\{Pos=\\[0\\.5\\d*, 0\\.0, 1\\.\\d+\\].*")), "she stands on the floor beside the cushion");
    }

    @Test
    void fourHundredBrushingTicksEarnOneFavorability() throws Exception {
        // Keeps only the setup before "# Her parts", then presses the mouse at 455,209 so that the
        // strokes below drag from there.
        StringBuilder script = new StringBuilder(Files.readString(Path.of("example/grooming.txt")).split("# Her parts")[0]);
        script.append("tick 1\nrender 1\nmouse move 455 209\nmouse down\ntick 1\nrender 1\n");
        // Short strokes across her tail, one a tick: brushing without a grain direction.
        for (int i = 0; i < 410; i++) script.append(i % 2 == 0 ? "mouse move 458 211.7\n" : "mouse move 452 206.3\n").append("tick 1\nrender 1\n");
        // The 410 strokes each take a tick, which crosses the 400 brushing ticks named by the test
        // once. The release and one more tick end the drag.
        List<String> lines = Main.play(script + "mouse up\ntick 1\n");
        // There must be exactly one favorability line, for the maid spawned as Reimu, taking her
        // from 0 to 1.
        assertEquals(List.of("[favorability] " + spawned(lines, "Reimu") + " +1 = 1"), lines.stream().filter(l -> l.startsWith("[favorability]")).toList());
        // Strokes without a grain direction must cause no damage at all.
        assertEquals(0, count(lines, "[damage]"));
    }

    /** The dial turns her again in the next world the game opens, whose clock is no further on than the last one's. */
    @Test
    void rotationInTheNextWorld() throws Exception {
        String script = Files.readString(Path.of("example/grooming.txt"));
        // turn is the setup plus the section from "# Turn her" up to "# The End button". substring
        // needs both markers present, with "# Turn her" first.
        String turn = script.split("# Her parts")[0] + script.substring(script.indexOf("# Turn her"), script.indexOf("# The End button"));
        // The first play runs 200 extra ticks before turning her, so its clock ends further on.
        // The second, separate play then starts a world whose clock is lower, and the dial must
        // still turn her to 90.0.
        assertTrue(count(Main.play(turn.replace("# Turn her", "tick 200\n# Turn her")), "[S2C] moreanimation:grooming_packet", "phase=2", "rotation=90.0") > 0);
        assertTrue(count(Main.play(turn), "[S2C] moreanimation:grooming_packet", "phase=2", "rotation=90.0") > 0);
    }

    /** Seated facing away from her, no look: the camera shows her hair, Focus turns it to her tail; the brush finds both. */
    @Test
    void theCameraFollowsTheGroomingView() {
        // Alex sits on the cushion at the origin with yaw 180, three blocks from Reimu along z.
        // The tick and render pairs after the grooming key give the view time to open before any
        // drag.
        StringBuilder script = new StringBuilder("""
                player Alex
                give Alex moreanimation:grooming_brush
                chair Cushion at=0.5,0,0.5
                maid Reimu owner=Alex at=0.5,0,3
                ride Alex Cushion
                tp Alex 0.5,0,0.5 yaw=180
                key key.moreanimation.grooming
                tick 4
                render 1
                tick 8
                render 1
                tick 11
                render 1
                tick 1
                render 1
                """);
        // A drag from left to right across the middle of the screen, at her hair's height, then (Focus) at her tail's.
        for (int y : new int[]{300, 212}) {
            // Only the second drag is preceded by a click at 120,40, which the test comment calls
            // Focus.
            if (y == 212) script.append("mouse move 120 40\nmouse down\nmouse up\n");
            script.append("mouse move 387 ").append(y).append("\nmouse down\n");
            // Each drag presses at x 387, then moves from 395 to 475 in steps of 8. That makes
            // eleven moves, each followed by a tick and a render.
            for (int x = 395; x < 480; x += 8) script.append("mouse move ").append(x).append(' ').append(y).append("\ntick 1\nrender 1\n");
            script.append("mouse up\ntick 1\nrender 1\n");
        }
        List<String> lines = Main.play(script.toString());
        // The trailing comma in "part=2," and "tail=12," keeps values such as part=20 or tail=120
        // from matching.
        assertTrue(count(lines, "[C2S] moreanimation:grooming_contact", "part=2,", "active=true") > 0, "her hair");
        assertTrue(count(lines, "[C2S] moreanimation:grooming_contact", "tail=12,", "active=true") > 0, "her tail");
    }

    @Test
    void groomingKeyWithoutCushionOrWithoutOwnMaidOnlyHints() {
        // The stool is a wooden_chair model rather than the cushion, which is where the chair hint
        // comes from. On the cushion, the only maid has owner=none, so the second press gives the
        // no-maid hint.
        List<String> lines = Main.play("""
                player Alex
                maid Stray owner=none at=0.5,0,3
                chair Stool model=touhou_little_maid:wooden_chair at=3.5,0,0.5
                chair Cushion at=0.5,0,0.5
                ride Alex Stool
                key key.moreanimation.grooming
                tick 12
                dismount Alex
                ride Alex Cushion
                key key.moreanimation.grooming
                tick 12
                """);
        // The list equality also fixes the order and the count: the chair hint first, the no-maid
        // hint second, and no other action-bar line.
        assertEquals(List.of("[actionbar] Alex: message.moreanimation.groom.chair", "[actionbar] Alex: message.moreanimation.groom.no_maid"),
                lines.stream().filter(l -> l.startsWith("[actionbar]")).toList());
        // No grooming packet of any kind was sent, so neither key press started a session.
        assertEquals(0, count(lines, "moreanimation:grooming_packet"));
    }

    @Test
    void autoGroomInvitation() throws Exception {
        List<String> lines = Main.play(Files.readString(Path.of("example/auto-groom.txt")));
        List<String> maids = List.of(spawned(lines, "Reimu"), spawned(lines, "Marisa"), spawned(lines, "Sakuya"));
        // Each maid is invited exactly once. The maid's id is the assertion message, so a failure
        // names her.
        for (String maid : maids) assertEquals(1, count(lines, "[bubble] " + maid + " bubble.moreanimation.groom.invite."), maid);
        // Each invitation is also relayed to Alex's chat as maid speech, three times in all.
        assertEquals(3, count(lines, "[chat] Alex: message.moreanimation.maid_speech[", "bubble.moreanimation.groom.invite."));
        assertEquals(3, count(lines, "[S2C] moreanimation:interaction_guard", "kind=GROOM_WAITING], active=true"));
        // Only the third maid, Sakuya, is rejected.
        assertEquals(1, count(lines, "[bubble] " + maids.get(2) + " bubble.moreanimation.groom.rejected."));
        assertEquals(1, count(lines, "[S2C] moreanimation:animation_sync", "action=CLEANTAIL"));
        // He sits down: a session with the nearest waiter, the screen opens, the other waiter is jealous.
        List<String> seated = lines.subList(lines.indexOf("[actionbar] Alex: message.moreanimation.groom.approach"), lines.size());
        assertTrue(seated.contains("[screen] open GroomingScreen screen.moreanimation.groom.title"));
        assertTrue(count(seated, "[S2C] moreanimation:grooming_packet", "phase=2") > 0);
        // The whole run holds one jealous bubble, it falls after the approach hint, and it is not
        // Sakuya's.
        assertEquals(1, count(lines, "bubble.moreanimation.groom.jealous."));
        assertEquals(1, count(seated, "bubble.moreanimation.groom.jealous."));
        assertEquals(0, count(lines, "[bubble] " + maids.get(2) + " bubble.moreanimation.groom.jealous."));
    }

    @Test
    void noInvitationOutsideTheRestPeriod() throws Exception {
        // Replacing "time 13000" with "time 1000" moves the clock outside the rest period. replace
        // changes nothing if the script lacks that exact text. Cutting at "# He hits" drops
        // everything from that marker on.
        String script = Files.readString(Path.of("example/auto-groom.txt")).replace("time 13000", "time 1000").split("# He hits")[0];
        List<String> lines = Main.play(script);
        assertEquals(0, count(lines, "bubble.moreanimation.groom.invite."));
        assertEquals(0, count(lines, "moreanimation:grooming_packet"));
    }
}
