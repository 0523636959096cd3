/*
 * Plays scripted sessions through Main.play and checks the reaction packets that the maids send,
 * by counting trace lines that hold every given fragment. Each test appends player, maid, tick and
 * event commands to a script, plays it, then asserts how many matching lines appeared and, where
 * it matters, in what order. START puts Alex and his maid Reimu in the world and lets five ticks
 * pass before each scenario.
 */
package com.github.QuadaNo.moreanimation.compat.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;

/** Shiver, effect expressions, lean look, ambient and maid reactions, started as the example starts them. */
class ReactionJobsTest {
    /**
     * Commands are separated by newlines, and scenarios append their own commands, so this script
     * must keep its trailing newline.
     */
    private static final String START = "player Alex\nmaid Reimu owner=Alex\ntick 5\n";

    /**
     * Counts the lines that contain all the parts as substrings, in any order, and counts each
     * line once; with no parts, every line matches.
     */
    private static long count(List<String> lines, String... parts) {
        return lines.stream().filter(line -> List.of(parts).stream().allMatch(line::contains)).count();
    }

    @Test
    void coldBiomeShiverStartsOnce() {
        // Forty ticks pass before the biome temperature drops to 0.0, and then 400 more run, so a
        // shiver that started again later would be counted a second time.
        List<String> lines = Main.play(START + "tick 40\nbiome 0.0\ntick 400");
        assertEquals(1, count(lines, "[S2C] moreanimation:game_lost_animation", "animation=misc_shiver"));
    }

    @Test
    void noShiverInAWarmBiome() {
        // In the default biome over 100 ticks, no line may mention the shiver at all, whatever its
        // packet type.
        assertEquals(0, count(Main.play(START + "tick 100"), "misc_shiver"));
    }

    @Test
    void harmfulEffectAndAttackWakeExpressions() {
        // Poison comes before the bed, the sleep and Alex's attack, so the two expressions are
        // expected in that script order.
        List<String> lines = Main.play(START + "effect Reimu minecraft:poison ticks=100\ntick 100\n"
                + "bed 0.5,0,5.5\nsleep Reimu 0.5,0,5.5\ntick 5\nattack Alex Reimu\ntick 80");
        assertEquals(1, count(lines, "[S2C] moreanimation:expression_sync", "expression=miyan"));
        assertEquals(1, count(lines, "[S2C] moreanimation:expression_sync", "expression=nanshou"));
        // indexOf of the first line holding each expression gives its position, and orElseThrow
        // fails the test if either never appeared; miyan must come before nanshou.
        assertTrue(lines.indexOf(lines.stream().filter(l -> l.contains("expression=miyan")).findFirst().orElseThrow())
                < lines.indexOf(lines.stream().filter(l -> l.contains("expression=nanshou")).findFirst().orElseThrow()));
    }

    @Test
    void instantHarmfulEffectShowsMiyan() {
        // With no ticks= given, an instant harmful effect still brings one miyan packet within
        // five ticks.
        assertEquals(1, count(Main.play(START + "effect Reimu minecraft:instant_damage\ntick 5"), "[S2C] moreanimation:expression_sync", "expression=miyan"));
    }

    @Test
    void beneficialEffectOrHitWhileAwakeShowNothing() {
        // Regeneration is not harmful, and this hit lands while Reimu is awake rather than asleep,
        // so neither expression may appear.
        List<String> lines = Main.play(START + "effect Reimu minecraft:regeneration\ntick 5\nattack Alex Reimu\ntick 80");
        assertEquals(0, count(lines, "expression=miyan"));
        assertEquals(0, count(lines, "expression=nanshou"));
    }

    @Test
    void leanLookOnMutualGazeAndTemptRelease() {
        // The players look at each other before any tick, so the gaze lasts exactly as many ticks
        // as the script then runs.
        String gaze = "player Alex\nmaid Reimu owner=Alex\nlook Alex Reimu\nlook Reimu Alex\n";
        List<String> lines = Main.play(gaze + "tick 39");
        assertEquals(0, count(lines, "lean_look"));
        // A fresh session with 45 ticks gets one lean at priority 10, while 39 ticks got none, so
        // the gaze needed lies between 40 and 45 ticks.
        lines = Main.play(gaze + "tick 45");
        assertEquals(1, count(lines, "[S2C] moreanimation:animation_sync", "action=animation.wine_fox.lean_look_", "priority=10"));

        // Marisa's head is logged once before the tempting cake, and once after Alex has held the
        // cake for 65 ticks, let it go and ten more ticks have passed.
        lines = Main.play("player Alex\nmaid Marisa owner=Alex at=1.5,0,-1.5\ntick 5\nhead Marisa\n"
                + "hold Alex minecraft:cake\ntick 65\nhold Alex minecraft:air\ntick 10\nhead Marisa");
        assertEquals(1, count(lines, "[S2C] moreanimation:animation_sync", "action=animation.wine_fox.lean_look_"));
        // Alex's eyes are at yaw 27 (atan of 1/2), a little above hers.
        List<String> head = lines.stream().filter(l -> l.startsWith("[head]")).toList();
        // One [head] line for each head command.
        assertEquals(2, head.size());
        // The head must have moved between the two reports and end at the given yaw and pitch; the
        // list is printed on failure.
        assertTrue(!head.getFirst().equals(head.getLast()) && head.getLast().equals("[head] Marisa yaw 27 pitch -7"), head.toString());
    }

    @Test
    void noLeanWhenTheTemptingItemWasHeldTooShortly() {
        // 2.7 blocks away: near enough for the tempting item, too far for a mutual gaze.
        List<String> lines = Main.play("player Alex\nmaid Reimu owner=Alex at=0.5,0,3.2\nhold Alex minecraft:cake\ntick 50\nhold Alex minecraft:air\ntick 5");
        // Fifty ticks of holding the cake fall short of the 65 that work above, so no lean line
        // appears.
        assertEquals(0, count(lines, "lean_look"));
    }

    @Test
    void ambientReactions() {
        // The script stages several triggers in turn: an advancement for Alex with both maids
        // nearby, Bob joining and teleporting in, Alex aiming a wooden sword at Reimu for 101
        // ticks, then Alex killing a pig and then a warden that both maids watch. Idle ticks
        // separate the stages.
        List<String> lines = Main.play(START + "maid Marisa owner=Alex at=3.5,0,0.5\ntick 1\nadvancement Alex minecraft:story/mine_stone\ntick 5\n"
                + "player Bob\ntp Bob 8.5,0,-6.5\ntick 100\n"
                + "hold Alex minecraft:wooden_sword\nlook Alex Reimu\ntick 101\nhold Alex minecraft:air\ntick 100\n"
                + "mob Pig minecraft:pig at=0.5,0,4.5\nlook Reimu Pig\nlook Marisa Pig\ntick 2\ndamage Pig 20 by=Alex\ntick 100\n"
                + "mob Warden minecraft:warden at=0.5,0,5.5\nlook Reimu Warden\nlook Marisa Warden\ntick 2\ndamage Warden 600 by=Alex\ntick 5");
        // Bob joins only after the advancement, so these two counts are one clap per maid.
        assertEquals(2, count(lines, "[S2C] moreanimation:animation_sync", "action=achievement_clap"));
        assertEquals(2, count(lines, "[S2C] moreanimation:ambient_body_snapshot", "action=achievement_clap"));
        // Alex and Bob both track the maids from here on, so each packet shows twice.
        List<String> fear = lines.stream().filter(l -> l.contains("action=terrified")).distinct().toList();
        // With the duplicates removed, exactly three distinct terrified packets must remain across
        // the aim and the two kills; the list is printed on failure.
        assertEquals(3, fear.size(), fear.toString());
        assertEquals(2, lines.stream().filter(l -> l.contains("expression=chijing")).distinct().count());
    }

    @Test
    void noFearFromAShortAimOrAStrangersKill() {
        // Sixty ticks of aiming is less than the 101 used in ambientReactions, and Bob rather than
        // Reimu's owner kills the pig she watches, so neither may bring fear.
        List<String> lines = Main.play(START + "hold Alex minecraft:wooden_sword\nlook Alex Reimu\ntick 60\nhold Alex minecraft:air\n"
                + "player Bob\nmob Pig minecraft:pig at=0.5,0,4.5\nlook Reimu Pig\ntick 2\ndamage Pig 20 by=Bob\ntick 5");
        assertEquals(0, count(lines, "action=terrified"));
    }

    @Test
    void maidReactions() {
        // After a hit, handing her 256 rotten flesh brings afraid at priority 15 but no
        // selfpullear.
        List<String> lines = Main.play(START + "attack Alex Reimu\ntick 80\ngive Reimu minecraft:rotten_flesh 256\ntick 40");
        assertEquals(1, count(lines, "[S2C] moreanimation:animation_sync", "action=afraid", "priority=15"));
        assertEquals(0, count(lines, "selfpullear"));
        // In a fresh session, one more item (257) brings one selfpullear animation and its food
        // bubble.
        lines = Main.play(START + "give Reimu minecraft:rotten_flesh 257\ntick 40");
        assertEquals(1, count(lines, "[S2C] moreanimation:animation_sync", "action=selfpullear"));
        assertEquals(1, count(lines, "[bubble]", "bubble.moreanimation.selfpullear.food"));
    }
}
