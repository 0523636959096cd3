/*
 * Plays reaction animations on maids: a short "afraid" animation after a player attacks one, and a
 * "selfpullear" animation when its backpack holds too much blacklisted food. The attack handlers
 * only record the current game time in a per-maid State held in a weak map. serverTick, called for
 * each maid, turns a recent record into the afraid animation and stops either reaction once the
 * maid no longer passes safe. It also runs the food check on one tick in twenty for each maid,
 * behind a cooldown. Entries are dropped when the maid dies or is removed, when it leaves the
 * level, or when the server stops.
 */
package com.github.QuadaNo.moreanimation.compat.event;

import cn.sh1rocu.touhoulittlemaid.util.itemhandler.CombinedInvWrapper;

import com.github.QuadaNo.moreanimation.compat.animation.InteractionAnimationGuard;
import com.github.QuadaNo.moreanimation.compat.animation.MaidAnimationData;
import com.github.QuadaNo.moreanimation.groom.GroomingSession;
import com.github.QuadaNo.moreanimation.platform.event.EntityLeaveLevelEvent;
import com.github.QuadaNo.moreanimation.platform.event.EventPriority;
import com.github.QuadaNo.moreanimation.platform.event.LivingDamageEvent;
import com.github.QuadaNo.moreanimation.platform.event.ServerStoppingEvent;
import com.github.QuadaNo.moreanimation.platform.event.SubscribeEvent;
import com.github.tartaricacid.touhoulittlemaid.api.event.MaidAttackEvent;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.entity.task.TaskIdle;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_4140;
import net.minecraft.class_4168;

public final class MaidReactionEvent {
    public static final String AFRAID = "afraid";
    public static final String SELF_PULL_EAR = "selfpullear";

    public static final int AFRAID_PRIORITY = 15;
    public static final int AFRAID_TICKS = 60;
    public static final int SELF_PULL_EAR_TICKS = 100;
    public static final int FOOD_THRESHOLD = 256;
    public static final int FOOD_COOLDOWN = 3600;

    /**
     * Weak keys let a maid that is no longer referenced be collected even if leave never runs.
     * Entries are created only when an attack is recorded or the food reaction fires.
     */
    private static final Map<EntityMaid, State> STATES = new WeakHashMap<>();

    private static final class State {
        /**
         * Long.MIN_VALUE means no attack is pending. serverTick puts it back after it handles a
         * recorded attack.
         */
        long attackedAt = Long.MIN_VALUE;
        /**
         * The food reaction may not fire again before this game time. It starts at 0, so a new
         * State never blocks it.
         */
        long nextFood;
    }

    private MaidReactionEvent() {}

    /**
     * serverTick uses this to decide whether the running action belongs to this class and may be
     * stopped.
     */
    public static boolean isReaction(String id) {
        return AFRAID.equals(id) || SELF_PULL_EAR.equals(id);
    }

    /**
     * Runs last and also receives canceled events, so a player's attack is recorded even when
     * another handler blocked it.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void attacked(MaidAttackEvent event) {
        if (event.getSource().method_5529() instanceof class_1657) {
            rememberAttack(event.getMaid());
        }
    }

    /**
     * Records damage that actually landed, and only when the final amount is positive. If both
     * handlers fire on the same tick, the second simply writes the same time again.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void damaged(LivingDamageEvent.Post event) {
        if (
            event.getNewDamage() > 0.0F
                && event.getEntity() instanceof EntityMaid maid
                && event.getSource().method_5529() instanceof class_1657
        ) {
            rememberAttack(maid);
        }
    }

    /**
     * Nothing is recorded while the afraid animation is already playing, so repeated hits during
     * its 60 ticks do not start it again after it ends.
     */
    private static void rememberAttack(EntityMaid maid) {
        if (
            !maid.method_37908().method_8608()
                && safe(maid)
                && !MaidAnimationData.isActive(maid, AFRAID)
        ) {
            STATES.computeIfAbsent(maid, ignored -> new State()).attackedAt =
                maid.method_37908().method_8510();
        }
    }

    /**
     * Gate shared by both reactions and checked again every tick while one of them plays. The maid
     * must pass the listed state checks, have no target and an animationId of 0. No other system
     * may control it: tail or face interaction, standing hand, grooming, movement control, hug
     * hand-hold or the interaction guard.
     */
    private static boolean safe(EntityMaid maid) {
        return maid.method_5805()
            && !maid.method_31481()
            && !maid.method_6113()
            && !maid.method_5765()
            && !maid.method_5782()
            && maid.method_5968() == null
            && !maid.method_18868().method_18896(class_4140.field_22355)
            && !BrokenLegEvent.isMovementSlowed(maid)
            && maid.animationId == 0
            && !MaidAnimationData.isTailInteractionActive(maid)
            && !MaidAnimationData.isFaceInteractionActive(maid)
            && !StandingHandEvent.controls(maid)
            && !GroomingSession.controls(maid)
            && !MaidInteractionEvent.isMovementControlled(maid)
            && !HugAnimationEvent.isHandHoldConflict(maid)
            && !InteractionAnimationGuard.protectedMaid(maid);
    }

    /**
     * Stricter than safe. Navigation must be done, the motion value must be at most 0.0009 and the
     * maid must be resting: sitting, method_24345, the idle task, or a schedule other than
     * field_18596. Either no action may be running, or only "sit2" at priority 10 or lower, which
     * the ear pull may replace.
     */
    public static boolean canSelfPullEar(EntityMaid maid) {
        return !maid.method_37908().method_8608()
            && safe(maid)
            && maid.method_24828()
            && !maid.method_5816()
            && !maid.method_60953()
            && maid.field_6235 == 0
            && !maid.method_6115()
            && !maid.field_6252
            && !maid.isBegging()
            && (
                maid.isMaidInSittingPose()
                    || maid.method_24345()
                    || maid.getTask() instanceof TaskIdle
                    || maid.getScheduleDetail() != class_4168.field_18596
            )
            && maid.method_5942().method_6357()
            && maid.method_18798().method_37268() <= 0.0009
            && (
                MaidAnimationData.activeAction(maid).isEmpty()
                    || (
                        "sit2".equals(MaidAnimationData.activeAction(maid))
                            && MaidAnimationData.activePriority(maid) <= 10
                    )
            );
    }

    /**
     * Priority 10 is the same ceiling canSelfPullEar allows for "sit2". The boolean returned by
     * start decides whether serverTick sets the food cooldown.
     */
    public static boolean trySelfPullEar(EntityMaid maid) {
        return canSelfPullEar(maid)
            && MaidAnimationData.start(maid, SELF_PULL_EAR, SELF_PULL_EAR_TICKS, 10, false);
    }

    /**
     * Stops as soon as the total passes FOOD_THRESHOLD, because callers only compare against it.
     * For example, stacks of 200 and then 64 return 264 after the second slot. The result is exact
     * only when it stays at or below the threshold.
     */
    public static int blacklistedFoodCount(EntityMaid maid) {
        CombinedInvWrapper inventory = maid.getAvailableBackpackInv();
        int count = 0;
        for (int i = 0; i < inventory.getSlots(); i++) {
            class_1799 stack = inventory.getStackInSlot(i);
            if (MaidInteractionEvent.isBlacklistedFood(stack)) {
                count += stack.method_7947();
                if (count > FOOD_THRESHOLD) {
                    return count;
                }
            }
        }
        return count;
    }

    public static void serverTick(EntityMaid maid) {
        if (maid.method_37908().method_8608()) {
            return;
        }
        // A dead or removed maid drops its state, so an old attack record can never fire later.
        if (!maid.method_5805() || maid.method_31481()) {
            STATES.remove(maid);
            return;
        }

        long now = maid.method_37908().method_8510();
        String current = MaidAnimationData.activeAction(maid);
        // Stops an afraid or ear-pull animation as soon as the maid fails safe, for example when
        // it gains a target partway through.
        if (isReaction(current) && !safe(maid)) {
            MaidAnimationData.stop(maid);
        }

        State state = STATES.get(maid);
        if (state != null && state.attackedAt != Long.MIN_VALUE) {
            long attackedAt = state.attackedAt;
            // Waits for a tick after the recorded one, and clears the record whatever happens
            // next.
            if (now > attackedAt) {
                // For example, a hit recorded at time 100 can start the animation at 101 or 102.
                // If serverTick first runs at 103, the hit is ignored.
                state.attackedAt = Long.MIN_VALUE;
                // Only react to hits from the last couple of ticks
                if (
                    now - attackedAt <= 2L
                        && safe(maid)
                        && MaidAnimationData.activePriority(maid) <= 10
                ) {
                    // Starts only over actions of priority 10 or lower, but runs at priority 15.
                    MaidAnimationData.start(maid, AFRAID, AFRAID_TICKS, AFRAID_PRIORITY, false);
                }
            }
        }

        // Spread the inventory check over a second, keyed by the maid's UUID
        if ((now % 20L) != Math.floorMod(maid.method_5667().hashCode(), 20)) {
            return;
        }
        if (state != null && now < state.nextFood) {
            return;
        }
        if (!canSelfPullEar(maid)) {
            return;
        }
        // The cooldown is set only if the animation actually started. With now = 1000, nextFood
        // becomes 4600. If the start fails, the check runs again at this maid's next slot, 20
        // ticks later.
        if (blacklistedFoodCount(maid) > FOOD_THRESHOLD && trySelfPullEar(maid)) {
            state = STATES.computeIfAbsent(maid, ignored -> new State());
            state.nextFood = now + FOOD_COOLDOWN;
            maid.getChatBubbleManager().addTextChatBubble("bubble.moreanimation.selfpullear.food");
        }
    }

    @SubscribeEvent
    public static void leave(EntityLeaveLevelEvent event) {
        // Uses the same level check as rememberAttack, so it cleans only entries that check allows
        // to be created.
        if (!event.getLevel().method_8608() && event.getEntity() instanceof EntityMaid maid) {
            STATES.remove(maid);
        }
    }

    @SubscribeEvent
    public static void stopping(ServerStoppingEvent event) {
        // Drops every entry, so nothing carries over to the next server start.
        STATES.clear();
    }
}
