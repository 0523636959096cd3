/*
 * Plays face-cake scenarios through Main.play and follows the sync packets, sounds, particles,
 * draws, actionbar messages and saved NBT that result. AIMED is the shared start: Alex, holding
 * two cakes, looks at his maid and presses the face-cake key, with ticks and renders after it. The
 * tests then add eating, brushing, a repeated key press, a press without aiming, or switching the
 * feature off.
 */
package com.github.QuadaNo.moreanimation.facecake;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;

/** Face cake, started as the example starts it: the face-cake key aimed at his maid. */
class FaceCakeJobTest {
    /**
     * After the key, ticks and renders alternate so the client can send its request, receive the
     * reply and draw the result.
     */
    private static final String AIMED = """
            player Alex
            maid Reimu owner=Alex
            hold Alex minecraft:cake 2
            look Alex Reimu
            tick 1
            render 1
            key key.moreanimation.face_cake
            tick 3
            render 1
            tick 1
            render 1
            """;

    @Test
    void cakeIsEatenInSevenBitesOrBrushedOff() {
        // After AIMED come NBT dumps of both, F8 pressed twice around a render for the debug view,
        // a wait of 741 ticks, a second cake, and then a grooming brush used on her.
        List<String> lines = Main.play(AIMED + """
                nbt Reimu
                nbt Alex
                key F8
                render 1
                key F8
                tick 741
                render 1
                key key.moreanimation.face_cake
                tick 1
                render 1
                tick 3
                render 1
                hold Alex moreanimation:grooming_brush
                use Alex Reimu
                tick 1
                render 1
                tick 1
                render 1
                """);
        // Each sync line is cut from phase= to just before its last character. The first cake goes
        // from phase 1 to phase 2 and through bite stages 0 to 6, then back to phase 0 with
        // feedback 2; the second goes to phase 1 and ends at phase 0 with feedback 3 after the
        // brush.
        assertEquals(List.of("phase=1, biteStage=0, feedback=1", "phase=2, biteStage=0, feedback=0",
                "phase=2, biteStage=1, feedback=2", "phase=2, biteStage=2, feedback=2", "phase=2, biteStage=3, feedback=2",
                "phase=2, biteStage=4, feedback=2", "phase=2, biteStage=5, feedback=2", "phase=2, biteStage=6, feedback=2",
                "phase=0, biteStage=0, feedback=2", "phase=1, biteStage=0, feedback=1", "phase=0, biteStage=0, feedback=3"),
                lines.stream().filter(l -> l.startsWith("[S2C] moreanimation:face_cake_sync "))
                        .map(l -> l.substring(l.indexOf("phase="), l.length() - 1)).toList());
        assertEquals(2, count(lines, "moreanimation.playing 1.0 -> "));
        assertEquals(2, count(lines, "[sound] minecraft:entity.player.attack.weak "));
        // Seven eat sounds, one for each sync packet in phase 2.
        assertEquals(7, count(lines, "[sound] minecraft:entity.generic.eat "));
        assertEquals(1, count(lines, "[sound] minecraft:item.brush.brushing.generic "));
        // 8 crumbs for each of the two attaches and 4 for the brush, 20 in all.
        assertEquals(8 + 8 + 4, count(lines, "[particle] minecraft:item 1 minecraft:cake "), "crumbs on attach and brush");
        assertEquals(4, count(lines, "[draw] entity_cutout_no_cull[minecraft:textures/atlas/blocks.png] 24"), "cake drawn only while on");
        // Reimu's dump shows the saved cake state with 598 wait ticks left at that point.
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("[nbt] Reimu ") && l.contains(
                "ForgeData={moreanimation_face_cake={version=1, phase=1, generation=1, waitTicksRemaining=598,")));
        // Alex started with two cakes, and one is left after the first attach.
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("[nbt] Alex ") && l.contains("Inventory=[{id=minecraft:cake, count=1,")));
        assertTrue(lines.contains("[screen] text 8,42 gui.moreanimation.facecake.debug[tlm, geometry, head, 0, gui.moreanimation.facecake.anchor.eyes]"));
        assertTrue(lines.contains("[draw] lines 96"), "F8 anchor boxes");
    }

    @Test
    void keyWithoutAimingIsRefusedOnTheClient() {
        // No look command comes first, so the client answers with the aim message and sends no
        // request.
        List<String> lines = Main.play("player Alex\nmaid Reimu owner=Alex\nhold Alex minecraft:cake\nkey key.moreanimation.face_cake\ntick 3");
        assertTrue(lines.contains("[actionbar] Alex: message.moreanimation.face_cake.aim"));
        assertEquals(0, count(lines, "[C2S] moreanimation:face_cake_request"));
    }

    @Test
    void secondCakeIsRefusedWhileOne() {
        // A second key press while the cake is on gets the already message, and the request count
        // stays at one.
        List<String> lines = Main.play(AIMED + "key key.moreanimation.face_cake\ntick 12");
        assertTrue(lines.contains("[actionbar] Alex: message.moreanimation.face_cake.already"));
        assertEquals(1, count(lines, "[C2S] moreanimation:face_cake_request"));
    }

    @Test
    void disablingClearsTheCakeAndTheServerRefuses() {
        // The feature is switched off through its config label while the cake is on; after the
        // save, ticks and a render run, and then the key is pressed again.
        List<String> lines = Main.play(AIMED + """
                config open
                config set 启用使用蛋糕糊在女仆脸上的实验互动 = false
                config save
                tick 12
                render 1
                key key.moreanimation.face_cake
                tick 3
                """);
        // Only the phase is kept: 1 for the attach and 0 once the feature is disabled, with no new
        // attach after it.
        assertEquals(List.of("phase=1", "phase=0"), lines.stream().filter(l -> l.startsWith("[S2C] moreanimation:face_cake_sync "))
                .map(l -> l.substring(l.indexOf("phase="), l.indexOf(", biteStage"))).toList());
        // The second press still sends a request, and the disabled message follows, so the refusal
        // comes after the request reaches the server.
        assertEquals(2, count(lines, "[C2S] moreanimation:face_cake_request"));
        assertTrue(lines.contains("[actionbar] Alex: message.moreanimation.face_cake.disabled"));
        assertEquals(1, count(lines, "moreanimation.playing 1.0 -> "));
    }

    private static long count(List<String> lines, String part) {
        return lines.stream().filter(l -> l.contains(part)).count();
    }
}
