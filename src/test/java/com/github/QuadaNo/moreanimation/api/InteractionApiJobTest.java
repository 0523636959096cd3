/*
 * Plays the interaction-guard script and checks its printed lines: a grooming lease marks the maid
 * exclusive on server and client alike, refuses some body and expression requests while held, is
 * announced and withdrawn by one packet each, and keeps the leased maid from clapping.
 */
package com.github.QuadaNo.moreanimation.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;

/** The interaction guard and API, started as the example starts it. */
class InteractionApiJobTest {
    /**
     * Keeps the lines that contain every given part, in their printed order.
     */
    private static List<String> lines(List<String> lines, String... parts) {
        return lines.stream().filter(line -> List.of(parts).stream().allMatch(line::contains)).toList();
    }

    @Test
    void aGroomingLeaseGuardsTheMaidOnBothSidesAndTheApiSaysSo() throws Exception {
        List<String> lines = Main.play(Files.readString(Path.of("example/interaction-guard.txt")));
        String free = " exclusive=false type=NONE bones=[] body:afraid=true expression:sad=true";
        String held = " exclusive=true type=GROOMING bones=[GROOM_PARTS, POSE_TRACKS] ";
        // Eight reports: free, held, held with the moresleep5 query (allowed where afraid was
        // refused), then free again, each printed by the server before the client.
        assertEquals(List.of("[api] Reimu server" + free, "[api] Reimu client" + free,
                "[api] Reimu server" + held + "body:afraid=false expression:sad=false", "[api] Reimu client" + held + "body:afraid=false expression:sad=false",
                "[api] Reimu server" + held + "body:moresleep5=true expression:sad=false", "[api] Reimu client" + held + "body:moresleep5=true expression:sad=false",
                "[api] Reimu server" + free, "[api] Reimu client" + free), lines(lines, "[api] "));
        assertEquals(1, lines(lines, "[S2C] moreanimation:interaction_guard ", "kind=GROOMING], active=true]").size());
        assertEquals(1, lines(lines, "[S2C] moreanimation:interaction_guard ", "kind=GROOMING], active=false]").size());
        // Pulls Sakuya's entity id from her spawn line so the clap actions can be matched against
        // it.
        String sakuya = lines(lines, "[spawn] Sakuya ").getFirst().replaceAll(".*EntityMaid#(\\d+) .*", "$1");
        assertEquals(List.of(sakuya), lines(lines, "action=achievement_clap").stream().map(line -> line.replaceAll(".*entityId=(\\d+),.*", "$1")).toList(),
                "only the maid without a lease claps");
    }
}
