/*
 * Runs a periodic cold-biome check for each maid on the server and starts a shiver animation when
 * it is due. serverTick is called per maid and keeps a State in LEVELS, keyed by level and then by
 * maid UUID, only while the maid is in the cold or has been warm for less than WARM_CONFIRM_TICKS.
 * The first shiver fires on entering the cold, and later ones fire every PERIOD_TICKS of continued
 * cold. A shiver that canStart blocks stays pending and is retried on each check. The event
 * handlers drop entries when a maid leaves or dies, when a level unloads and when the server
 * stops.
 */
package com.github.QuadaNo.moreanimation.compat.event;

import com.github.QuadaNo.moreanimation.compat.animation.GameLostAnimation;
import com.github.QuadaNo.moreanimation.compat.animation.InteractionAnimationGuard;
import com.github.QuadaNo.moreanimation.compat.animation.MaidAnimationData;
import com.github.QuadaNo.moreanimation.groom.GroomingSession;
import com.github.QuadaNo.moreanimation.platform.event.EntityLeaveLevelEvent;
import com.github.QuadaNo.moreanimation.platform.event.LevelEvent;
import com.github.QuadaNo.moreanimation.platform.event.LivingDeathEvent;
import com.github.QuadaNo.moreanimation.platform.event.ServerStoppingEvent;
import com.github.QuadaNo.moreanimation.platform.event.SubscribeEvent;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1959;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_4140;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ColdBiomeShiverEvent {
    /**
     * All values are in ticks: a check every 20, a 200-tick animation, a repeat every 6000 while
     * the maid stays cold, and 40 ticks of warmth before the state is dropped.
     */
    public static final int CHECK_TICKS = 20, DURATION_TICKS = 200, PERIOD_TICKS = 6000, WARM_CONFIRM_TICKS = 40;
    private static final Logger LOG = LogManager.getLogger();
    /**
     * Maps each level to maid UUID and State. A level's inner map is removed once it is empty, so
     * a maid with no entry has never been cold or has left the cold.
     */
    private static final Map<class_3218, Map<UUID, State>> LEVELS = new HashMap<>();

    private ColdBiomeShiverEvent() {
    }

    public static void serverTick(EntityMaid maid) {
        if (!(maid.method_37908() instanceof class_3218 level)) return;
        if (!maid.method_5805() || maid.method_31481()) {
            remove(maid);
            return;
        }

        var states = LEVELS.get(level);
        var state = states == null ? null : states.get(maid.method_5667());
        long now = level.method_8510();
        // Maids without state are staggered by entity id: a maid with id 7 is checked at tick 13,
        // 33, 53 and so on, because (13 + 7) mod 20 is 0. Maids with state wait until nextCheck.
        if (state == null ? Math.floorMod(now + maid.method_5628(), CHECK_TICKS) != 0 : now < state.nextCheck) return;

        class_2338 pos = maid.method_24515();
        class_1959 biome = level.method_23753(pos).comp_349();
        // The boolean from the biome's position check is what the rest of this method treats as
        // cold.
        boolean cold = biome.method_33599(pos);
        if (state == null) {
            // A warm maid with no entry gets no State, so warm maids cost only this lookup.
            if (!cold) return;
            states = LEVELS.computeIfAbsent(level, ignored -> new HashMap<>());
            state = new State();
            states.put(maid.method_5667(), state);
            LOG.debug("[cold-shiver] maid={} entered=true baseTemperature={} coldEnoughToSnow={} position={}",
                    maid.method_5667(), biome.method_8712(), cold, pos);
        }
        // The next check is scheduled before any early return below, so a blocked shiver is
        // retried 20 ticks later.
        state.nextCheck = now + CHECK_TICKS;
        // Returning false means the maid has been warm for the full confirm window. Dropping the
        // state makes the next cold entry an initial trigger again.
        if (!state.sample(now, cold)) {
            LOG.debug("[cold-shiver] maid={} leftColdBiome=true", maid.method_5667());
            remove(maid);
            return;
        }
        if (!cold || !state.pending) return;
        // On failure the pending flag stays set. The blocked flag only limits the debug log to the
        // first failed attempt.
        if (!canStart(maid) || !GameLostAnimation.startColdShiver(maid, DURATION_TICKS)) {
            if (!state.blocked) LOG.debug("[cold-shiver] maid={} pending=true reason=action_blocked", maid.method_5667());
            state.blocked = true;
            return;
        }
        LOG.debug("[cold-shiver] maid={} initialTrigger={} periodic={} elapsed={}", maid.method_5667(), state.lastSuccess < 0L,
                state.lastSuccess >= 0L, state.lastSuccess < 0L ? 0L : now - state.lastSuccess);
        // Recording the success clears pending, so the next shiver waits PERIOD_TICKS of cold.
        state.started(now);
    }

    /**
     * Requires every listed entity check and every interaction check from the other modules to be
     * clear, the method_6032 value to be at least 30% of method_6063, and any active animation to
     * have a priority below 40.
     */
    private static boolean canStart(EntityMaid maid) {
        return !maid.method_6113() && !maid.method_5765() && maid.method_5968() == null && !maid.method_18868().method_18896(class_4140.field_22355)
                        && maid.field_6235 == 0 && maid.method_6032() >= maid.method_6063() * 0.3F
                        && (!maid.method_5799() || maid.method_5669() > 0) && !BrokenLegEvent.isMovementSlowed(maid) && !MaidAnimationData.isFaceInteractionActive(maid)
                        && !MaidAnimationData.isTailInteractionActive(maid) && !StandingHandEvent.controls(maid) && !GroomingSession.controls(maid)
                        && !MaidInteractionEvent.isMovementControlled(maid) && !HugAnimationEvent.isHandHoldConflict(maid)
                        && !InteractionAnimationGuard.protectedMaid(maid)
                        && (!MaidAnimationData.isActive(maid) || MaidAnimationData.activePriority(maid) < 40);
    }

    static final class State {
        /**
         * A value of -1 means never: lastSuccess -1 is a maid that has not shivered yet, and
         * warmSince -1 means no warm streak is running.
         */
        long nextCheck, lastSuccess = -1L, warmSince = -1L;
        boolean pending, blocked;

        boolean sample(long now, boolean cold) {
            if (!cold) {
                pending = false;
                blocked = false;
                // Only the first warm sample of a streak sets warmSince, so the streak is measured
                // from there. Warm at 100 and 120 returns true, and warm at 140 returns false
                // because 40 is not below 40.
                if (warmSince < 0L) warmSince = now;
                return now - warmSince < WARM_CONFIRM_TICKS;
            }
            // Any cold sample ends the warm streak, so short warm spells never add up.
            warmSince = -1L;
            // With lastSuccess at 1000, a cold sample at 7000 sets pending because 6000 >= 6000.
            if (lastSuccess < 0L || now - lastSuccess >= PERIOD_TICKS) pending = true;
            return true;
        }

        void started(long now) {
            lastSuccess = now;
            pending = false;
            blocked = false;
        }
    }

    /**
     * The lookup uses the maid's current level, and the level's map is removed when its last maid
     * goes.
     */
    private static void remove(EntityMaid maid) {
        if (!(maid.method_37908() instanceof class_3218 level)) return;
        var states = LEVELS.get(level);
        if (states != null) {
            states.remove(maid.method_5667());
            if (states.isEmpty()) LEVELS.remove(level);
        }
    }

    @SubscribeEvent
    public static void leave(EntityLeaveLevelEvent event) {
        if (event.getEntity() instanceof EntityMaid maid) remove(maid);
    }

    @SubscribeEvent
    public static void death(LivingDeathEvent event) {
        if (event.getEntity() instanceof EntityMaid maid) remove(maid);
    }

    @SubscribeEvent
    public static void unload(LevelEvent.Unload event) {
        // Drops the state of every maid in the unloading level at once.
        LEVELS.remove(event.getLevel());
    }

    @SubscribeEvent
    public static void stop(ServerStoppingEvent event) {
        LEVELS.clear();
    }
}
