/*
 * Plays bed-and-carpet scenarios through Main.play and checks the trace: action-bar messages,
 * inventories in NBT lines, blanket entities saved and loaded, dropped carpets, and blanket draws
 * counted by the DRAWN prefix. START places Alex and a bed at 0,0,4 facing south, and each test
 * adds a maid and her sleep.
 */
package com.github.QuadaNo.moreanimation.sleepblanket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;

/** The sleep blanket, started as the example starts it. */
class SleepBlanketJobTest {
    private static final String START = "player Alex\nbed 0,0,4 facing=south\n";
    /**
     * The tests count these block-atlas draws as the blanket being drawn.
     */
    private static final String DRAWN = "[draw] entity_cutout_no_cull[minecraft:textures/atlas/blocks.png] ";

    private static List<String> lines(List<String> lines, String... parts) {
        return lines.stream().filter(line -> List.of(parts).stream().allMatch(line::contains)).toList();
    }

    @Test
    void aCarpetOnTheBedOfASleepingMaidCoversHerUntilSheWakes() {
        // Alex holds two carpets and uses the bed twice while Reimu sleeps. "reload" sits between
        // two renders, and Reimu wakes before the last render.
        List<String> lines = Main.play(START + "maid Reimu\nhold Alex minecraft:red_carpet 2\nsleep Reimu 0,0,4\nuse Alex 0,0,4\nuse Alex 0,0,4\n"
                + "tick 2\nnbt Alex\nrender 1\nreload\ntick 1\nrender 1\nwake Reimu\ntick 10\nrender 1");
        // The second use gets only the occupied message, and the first use gets no message at all.
        assertEquals(List.of("[actionbar] Alex: message.moreanimation.sleep_blanket.occupied"), lines(lines, "[actionbar] "));
        // One of his two carpets is left, so only the first use took one.
        assertEquals(1, lines(lines, "[nbt] Alex ", "Inventory=[{id=minecraft:red_carpet, count=1, Slot=0}]").size(), "one carpet taken");
        // One draw comes before the reload and one after; the render once she is awake draws
        // nothing.
        assertEquals(2, lines(lines, DRAWN).size(), "drawn over her before and after the reload, not once she is up");
        for (String step : List.of("saved", "loaded")) {
            // Both the save and the load of the blanket entity carry the bed position and the
            // carpet stack.
            assertEquals(1, lines(lines, "[nbt] " + step + " SleepBlanketEntity#", "Bed=[0, 0, 4]", "Carpet={id=minecraft:red_carpet, count=1}").size(), step);
        }
        // On waking, the carpet drops as an item at 0.5, 1.05, 4.0 on the bed.
        assertEquals(1, lines(lines, "[drop] ItemEntity#", "[1 minecraft:red_carpet] at (0.5, 1.05, 4.0)").size(), "the carpet returned on the bed");
    }

    @Test
    void noBlanketWhileTheMaidIsAwake() {
        // With Reimu awake, using the bed gives the empty message, and both carpets stay in slot
        // 0.
        List<String> lines = Main.play(START + "maid Reimu\nhold Alex minecraft:red_carpet 2\nuse Alex 0,0,4\ntick 2\nnbt Alex\nrender 1");
        assertEquals(List.of("[actionbar] Alex: message.moreanimation.sleep_blanket.empty"), lines(lines, "[actionbar] "));
        assertEquals(1, lines(lines, "[nbt] Alex ", "Inventory=[{id=minecraft:red_carpet, count=2, Slot=0}]").size(), "the carpet kept");
        assertEquals(List.of(), lines(lines, DRAWN));
    }

    @Test
    void aMaidWithACarpetCoversHerselfAndGetsItBackOnWaking() {
        // Sakuya has a blue carpet in her own inventory. Three NBT snapshots follow: after 29
        // ticks asleep, 2 ticks later, and 10 ticks after waking.
        List<String> lines = Main.play(START + "maid Sakuya\ngive Sakuya minecraft:blue_carpet\nsleep Sakuya 0,0,4\ntick 29\nnbt Sakuya\n"
                + "tick 2\nnbt Sakuya\nrender 1\nwake Sakuya\ntick 10\nnbt Sakuya");
        assertEquals(1, lines(lines, "[bubble] ", " bubble.moreanimation.auto_blanket.").size());
        // nbt holds the three snapshots in order: before, during and after the blanket.
        List<String> nbt = lines(lines, "[nbt] Sakuya ");
        String carpet = "MaidInv={0={id=minecraft:blue_carpet, count=1}}";
        assertTrue(nbt.get(0).contains(carpet), "not yet");
        assertTrue(nbt.get(1).contains("MaidInv={}"), "taken from her backpack");
        assertEquals(1, lines(lines, DRAWN).size());
        assertTrue(nbt.get(2).contains(carpet), "given back");
    }
}
