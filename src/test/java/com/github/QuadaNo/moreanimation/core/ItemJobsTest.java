/*
 * Plays two scripted scenarios. In the first, thunder starts while Reimu sleeps and Alex uses the
 * hand item on her from 10 blocks away and then from close by. In the second, Alex uses the
 * expression item on Bob's maid and then on Reimu. Results are picked from the trace with
 * substring filters.
 */
package com.github.QuadaNo.moreanimation.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;

/** Thunder sleep soothed by the hand item and the expression item, started as the example starts them. */
class ItemJobsTest {
    /**
     * Keeps the lines holding every part, in trace order, so that positions such as the nth NBT
     * dump stay meaningful.
     */
    private static List<String> lines(List<String> lines, String... parts) {
        return lines.stream().filter(line -> List.of(parts).stream().allMatch(line::contains)).toList();
    }

    @Test
    void thunderCurlsASleepingMaidAndTheOwnersHandSoothesHerFromCloseBy() {
        List<String> lines = Main.play("player Alex\nbed 0,0,4 facing=south\nmaid Reimu\nsleep Reimu 0,0,4\nweather thunder\ntick 5\nnbt Reimu\n"
                + "hold Alex moreanimation:hand\ntp Alex 0.5,0,10\nuse Alex Reimu\nnbt Reimu\n"
                + "hold Alex moreanimation:hand\ntick 1\ntp Alex 0.5,0,1\nuse Alex Reimu\nnbt Reimu");
        // The trailing comma makes the action name match exactly, not any longer name that starts
        // the same way.
        assertEquals(1, lines(lines, "[S2C] moreanimation:animation_sync", "action=thunder_curl_sleep,").size());
        // The bubble key is the last space-separated word of each bubble line: fear when the
        // thunder starts, soothed after the close use.
        assertEquals(List.of("bubble.moreanimation.thunder_sleep.fear", "bubble.moreanimation.thunder_sleep.soothed"),
                lines(lines, "[bubble] ").stream().map(line -> line.substring(line.lastIndexOf(' ') + 1)).toList());
        // Three NBT dumps in order: after the thunder, after the far use and after the close use.
        List<String> nbt = lines(lines, "[nbt] Reimu ");
        String cycle = "moreanimation_thunder_sleep={Dimension=minecraft:overworld, Bed=[0, 0, 4], Used=1, Active=";
        assertTrue(nbt.get(0).contains(cycle + "1}"), "the cycle is saved in her NBT");
        assertTrue(nbt.get(1).contains(cycle + "1}"), "from 10 blocks away the hand does not soothe her");
        assertTrue(nbt.get(2).contains(cycle + "0}"), "close by it does");
    }

    @Test
    void theExpressionItemOpensTheScreenOnTheOwnersMaidOnly() {
        String start = "player Alex\nplayer Bob\nmaid Reimu\nmaid Marisa owner=Bob at=2.5,0,2.5\nhold Alex moreanimation:expression_item\ntick 1\n";
        // The session ends with a render, so the empty list shows that no screen opened for Bob's
        // maid.
        assertEquals(List.of(), lines(Main.play(start + "use Alex Marisa\ntick 1\nrender 1"), "[screen] "), "nothing on another's maid");
        List<String> screen = lines(Main.play(start + "use Alex Reimu\nrender 1"), "[screen] ");
        assertEquals("[screen] open ExpressionScreen screen.moreanimation.expression.title", screen.getFirst());
        // Exactly one text line shows the crying toggle as off.
        assertEquals(1, lines(screen, "[screen] text ", " screen.moreanimation.expression.crying.off").size());
    }
}
