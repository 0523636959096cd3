/*
 * Counts an owner's foot launches, butt kicks and hand pushes on each maid in a State keyed by
 * dimension and UUID and tied to one entity instance and one owner. Every third foot launch or
 * fifth butt kick queues an anger expression chosen by MoodVisualController, and every fourth hand
 * push schedules "wuyu" 40 ticks later. serverTick delivers queued anger through
 * requestEventExpression until it is accepted, then starts the question once its tick has come and
 * expressionAllowed passes. It cancels both whenever mustCancelPending finds a conflict. Entries
 * are removed on leave, death, level unload, owner logout and server stop.
 */
package com.github.QuadaNo.moreanimation.compat.event;

import com.github.QuadaNo.moreanimation.compat.animation.GameLostAnimation;
import com.github.QuadaNo.moreanimation.compat.animation.InteractionAnimationGuard;
import com.github.QuadaNo.moreanimation.compat.animation.MaidAnimationData;
import com.github.QuadaNo.moreanimation.groom.GroomingSession;
import com.github.QuadaNo.moreanimation.moodvfx.MoodVisualController;
import com.github.QuadaNo.moreanimation.platform.PersistentData;
import com.github.QuadaNo.moreanimation.platform.event.EntityLeaveLevelEvent;
import com.github.QuadaNo.moreanimation.platform.event.EventPriority;
import com.github.QuadaNo.moreanimation.platform.event.LevelEvent;
import com.github.QuadaNo.moreanimation.platform.event.LivingDeathEvent;
import com.github.QuadaNo.moreanimation.platform.event.PlayerEvent;
import com.github.QuadaNo.moreanimation.platform.event.ServerStoppingEvent;
import com.github.QuadaNo.moreanimation.platform.event.SubscribeEvent;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_3218;
import net.minecraft.class_4140;
import net.minecraft.class_5321;

/**
 * Counts the owner's item/hand interactions with a maid and queues the
 * matching anger or question expression.
 */
public final class ItemInteractionMoodEvent {
    private ItemInteractionMoodEvent() { }

    private record MaidKey(class_5321<class_1937> dimension, UUID uuid) { }

    private static final class State {
        final int entityId;
        /**
         * A reference that no longer returns this maid marks the entry as belonging to another
         * instance; serverTick and clear then ignore it, and ownerState replaces it.
         */
        final WeakReference<EntityMaid> entity;
        /**
         * Captured at creation; if method_6139 later differs, ownerState replaces the entry and
         * serverTick removes it.
         */
        final UUID owner;
        int footLaunchCount;
        int buttKickCount;
        int handPushOverCount;
        /**
         * Anger expression chosen at a threshold and held until requestEventExpression accepts it.
         */
        String pendingAnger;
        /**
         * -1 means no question is scheduled; otherwise this is the earliest tick at which "wuyu"
         * may begin.
         */
        long questionEndsAt = -1L;

        State(EntityMaid maid, class_1657 player) {
            this.entityId = maid.method_5628();
            this.entity = new WeakReference<>(maid);
            this.owner = player.method_5667();
        }

        void cancelPending() {
            this.pendingAnger = null;
            this.questionEndsAt = -1L;
        }
    }

    private static final Map<MaidKey, State> STATES = new HashMap<>();

    private static MaidKey key(EntityMaid maid) {
        return new MaidKey(maid.method_37908().method_27983(), maid.method_5667());
    }

    /**
     * Returns null, so the interaction is ignored, unless both entities pass the method_5805 and
     * other checks, share one level and the player's UUID equals method_6139. A stale entry is
     * replaced, so its counts restart at zero.
     */
    private static State ownerState(EntityMaid maid, class_1657 owner) {
        if (!(maid.method_37908() instanceof class_3218)
                || !maid.method_5805()
                || maid.method_31481()
                || !owner.method_5805()
                || owner.method_7325()
                || owner.method_37908() != maid.method_37908()
                || !owner.method_5667().equals(maid.method_6139())) {
            return null;
        }
        MaidKey key = key(maid);
        State state = STATES.get(key);
        if (state == null
                || state.entityId != maid.method_5628()
                || state.entity.get() != maid
                || !state.owner.equals(owner.method_5667())) {
            state = new State(maid, owner);
            STATES.put(key, state);
        }
        return state;
    }

    public static void footLaunched(EntityMaid maid, class_1657 owner) {
        State state = ownerState(maid, owner);
        if (state == null) {
            return;
        }
        // Counts run 1, 2, 3; the third launch subtracts 3 back to 0. When anger is already
        // queued, the threshold still resets the count but no second anger is chosen.
        if (++state.footLaunchCount >= 3) {
            state.footLaunchCount -= 3;
            if (state.pendingAnger == null) {
                state.pendingAnger = MoodVisualController.chooseAutomaticAnger(maid);
            }
        }
    }

    public static void buttKicked(EntityMaid maid, class_1657 owner) {
        State state = ownerState(maid, owner);
        if (state == null) {
            return;
        }
        // Same scheme with five kicks: the fifth brings the count back to 0.
        if (++state.buttKickCount >= 5) {
            state.buttKickCount -= 5;
            if (state.pendingAnger == null) {
                state.pendingAnger = MoodVisualController.chooseAutomaticAnger(maid);
            }
        }
    }

    public static void handPushed(EntityMaid maid, class_1657 owner) {
        // Called before the owner check, so it runs for every push, including pushes from players
        // ownerState rejects.
        MoodVisualController.handPushed(maid);
        State state = ownerState(maid, owner);
        if (state == null) {
            return;
        }
        if (++state.handPushOverCount >= 4) {
            state.handPushOverCount -= 4;
            // Only the first schedule counts: a later fourth push while one is pending does not
            // move it. Example: fourth push at tick 1000 gives questionEndsAt 1040.
            if (state.questionEndsAt < 0L) {
                // The question expression starts 40 ticks after the fourth push.
                state.questionEndsAt = maid.method_37908().method_8510() + 40L;
            }
        }
    }

    /**
     * Drops only the scheduled question; queued anger and all counters stay.
     */
    public static void cancelPendingQuestion(EntityMaid maid) {
        State state = STATES.get(key(maid));
        if (state != null && state.entity.get() == maid) {
            state.questionEndsAt = -1L;
        }
    }

    public static void serverTick(EntityMaid maid) {
        if (!(maid.method_37908() instanceof class_3218)) {
            return;
        }
        MaidKey key = key(maid);
        State state = STATES.get(key);
        // An entry for another instance is left in place here; ownerState or clear deals with it.
        if (state == null || state.entity.get() != maid) {
            return;
        }
        if (!maid.method_5805()
                || maid.method_31481()
                || state.entityId != maid.method_5628()
                || !state.owner.equals(maid.method_6139())) {
            STATES.remove(key);
            return;
        }
        // Nothing queued, so the conflict checks below are skipped.
        if (state.pendingAnger == null && state.questionEndsAt < 0L) {
            return;
        }
        if (mustCancelPending(maid)) {
            state.cancelPending();
            return;
        }
        if (state.pendingAnger != null) {
            // A refused request keeps pendingAnger for a retry on a later tick; returning here
            // means anger always goes before the question and never in the same tick.
            if (MaidAnimationData.requestEventExpression(
                    maid,
                    state.pendingAnger,
                    "ITEM_ANGER")) {
                state.pendingAnger = null;
            }
            return;
        }
        // While expressionAllowed refuses, the question stays scheduled and is retried each tick
        // after its start tick.
        if (state.questionEndsAt >= 0L
                && maid.method_37908().method_8510() >= state.questionEndsAt
                && expressionAllowed(maid, "wuyu")) {
            state.questionEndsAt = -1L;
            beginExpression(maid, "wuyu");
        }
    }

    /**
     * Any true condition cancels both the queued anger and the scheduled question through
     * cancelPending; the interaction counters are kept.
     */
    private static boolean mustCancelPending(EntityMaid maid) {
        return maid.method_6113()
                || maid.method_5968() != null
                || maid.method_18868().method_18896(class_4140.field_22355)
                || BrokenLegEvent.isMovementSlowed(maid)
                || maid.method_5765()
                || InteractionAnimationGuard.protectedMaid(maid)
                || MaidAnimationData.isTailInteractionActive(maid)
                || MaidAnimationData.isFaceInteractionActive(maid)
                || StandingHandEvent.controls(maid)
                || GroomingSession.controls(maid)
                || MaidInteractionEvent.isMovementControlled(maid)
                || HugAnimationEvent.isHandHoldConflict(maid)
                || GameLostAnimation.isRestrained(maid)
                || MaidAnimationData.activePriority(maid) >= 100;
    }

    private static boolean expressionAllowed(EntityMaid maid, String expression) {
        // Refuses while any of these hold, or while the "moreanimation_expression" tag in the
        // persistent data holds a non-empty string.
        if (maid.field_6235 > 0
                || maid.animationId != 0
                || maid.method_6115()
                || maid.field_6252
                || MaidAmbientReactionEvent.isFearPlaying(maid)
                || MaidAnimationData.activePriority(maid) > 10
                || !PersistentData.get(maid)
                        .method_10558("moreanimation_expression")
                        .isEmpty()) {
            return false;
        }
        if (!CryingEvent.expression(maid).isEmpty()) {
            return false;
        }
        String current = MaidAnimationData.effectiveExpression(maid);
        // Passes only when no expression is showing or the one showing is the requested one.
        return current.isEmpty() || expression.equals(current);
    }

    private static void beginExpression(EntityMaid maid, String expression) {
        // Skips temporaryExpression when the expression is already the effective one.
        if (!expression.equals(MaidAnimationData.effectiveExpression(maid))) {
            MaidAnimationData.temporaryExpression(maid, expression);
        }
    }

    /**
     * Removes the entry only if it belongs to this instance, so an old instance leaving does not
     * wipe a newer one's state under the same key.
     */
    private static void clear(EntityMaid maid) {
        MaidKey key = key(maid);
        State state = STATES.get(key);
        if (state != null && state.entity.get() == maid) {
            STATES.remove(key);
        }
    }

    @SubscribeEvent
    public static void leave(EntityLeaveLevelEvent event) {
        if (!event.getLevel().method_8608()
                && event.getEntity() instanceof EntityMaid maid) {
            clear(maid);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void death(LivingDeathEvent event) {
        if (!event.getEntity().method_37908().method_8608()
                && event.getEntity() instanceof EntityMaid maid) {
            clear(maid);
        }
    }

    @SubscribeEvent
    public static void unload(LevelEvent.Unload event) {
        if (event.getLevel() instanceof class_3218 level) {
            STATES.keySet().removeIf(key -> key.dimension().equals(level.method_27983()));
        }
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!event.getEntity().method_37908().method_8608()) {
            // Removes every entry owned by the departing player, in all dimensions.
            STATES.values().removeIf(state -> state.owner.equals(event.getEntity().method_5667()));
        }
    }

    @SubscribeEvent
    public static void stopping(ServerStoppingEvent event) {
        STATES.clear();
    }
}
