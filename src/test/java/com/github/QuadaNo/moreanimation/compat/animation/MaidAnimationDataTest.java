/*
 * Each test starts a new server with one spawned maid and checks MaidAnimationData: body actions
 * that run for a tick count and replace each other by priority, and event expressions that queue
 * by priority and expire.
 */
package com.github.QuadaNo.moreanimation.compat.animation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.nio.file.Files;

import net.fabricmc.loader.impl.launch.knot.Knot;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MaidAnimationDataTest {
    private MinecraftServer server;
    private class_3218 level;
    private EntityMaid maid;

    /**
     * A fresh temporary world directory and server per test, stopped afterwards, so each test
     * starts with a new maid.
     */
    @BeforeEach
    void world() throws Exception {
        Knot.start();
        server = new MinecraftServer(Files.createTempDirectory("animation"));
        server.start();
        level = server.method_30002();
        maid = new EntityMaid(EntityMaid.TYPE, level);
        level.method_8649(maid);
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    /**
     * Advances only the level; the expression tests call tickExpressions beside each level tick
     * themselves.
     */
    private void ticks(int n) {
        for (int i = 0; i < n; i++) level.tick();
    }

    @Test
    void higherPriorityReplacesLowerAndNotTheReverse() {
        // Arguments are maid, action, duration in ticks, priority and a boolean left false here;
        // the result tells whether the action started.
        assertTrue(MaidAnimationData.start(maid, "sit2", 100, 20, false));
        // Priority 10 is below the running 20, so it is refused and sit2 stays.
        assertFalse(MaidAnimationData.start(maid, "ha", 100, 10, false));
        assertEquals("sit2", MaidAnimationData.activeAction(maid));
        assertTrue(MaidAnimationData.start(maid, "come2", 100, 20, false), "equal priority replaces");
        // Priority 30 is above the running 20, so afraid takes over.
        assertTrue(MaidAnimationData.start(maid, "afraid", 100, 30, false));
        assertEquals("afraid", MaidAnimationData.activeAction(maid));
        assertEquals(30, MaidAnimationData.activePriority(maid));
    }

    @Test
    void actionEndsAfterItsDuration() {
        // Duration 5: after 4 ticks it still runs, and the fifth tick ends it.
        MaidAnimationData.start(maid, "afraid", 5, 30, false);
        ticks(4);
        assertTrue(MaidAnimationData.isActive(maid, "afraid"));
        ticks(1);
        assertFalse(MaidAnimationData.isActive(maid));
        // With nothing active, even priority 10 starts.
        assertTrue(MaidAnimationData.start(maid, "ha", 100, 10, false), "an ended action holds nothing");
    }

    @Test
    void eventExpressionsQueueByPriority() {
        // Each request names an expression and an event reason, and the reason decides how strong
        // it is.
        assertTrue(MaidAnimationData.requestEventExpression(maid, "miyan", "HARMFUL_EFFECT"));
        assertTrue(MaidAnimationData.requestEventExpression(maid, "nanshou", "ATTACK_WAKE"));
        assertEquals("nanshou", MaidAnimationData.effectiveExpression(maid), "a stronger request replaces");
        // Accepted while nanshou shows, so it waits in the queue instead of replacing it.
        assertTrue(MaidAnimationData.requestEventExpression(maid, "chijing", "HIGH_HEALTH_KILL"));
        assertFalse(MaidAnimationData.requestEventExpression(maid, "wuyu", "RANDOM"), "idle chatter is dropped");
        assertEquals("nanshou", MaidAnimationData.effectiveExpression(maid));
        // Runs exactly nanshou's own duration, so it ends and the queued chijing takes over.
        for (int i = 0; i < MaidAnimationData.expressionDuration("nanshou"); i++) {
            level.tick();
            MaidAnimationData.tickExpressions(maid);
        }
        assertEquals("chijing", MaidAnimationData.effectiveExpression(maid), "the queued one follows");
    }

    @Test
    void queuedExpressionExpires() {
        // A strong body action keeps event expressions off her face.
        MaidAnimationData.start(maid, "injured_kneel", 2000, 60, false);
        assertTrue(MaidAnimationData.requestEventExpression(maid, "miyan", "HARMFUL_EFFECT"));
        // 1200 ticks, one minute, pass while the request waits in the queue.
        ticks(1200);
        MaidAnimationData.stop(maid);
        MaidAnimationData.tickExpressions(maid);
        // Once the action stops, the request has expired and no expression is shown.
        assertEquals("", MaidAnimationData.effectiveExpression(maid));
    }
}
