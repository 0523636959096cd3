/*
 * Plays a continuous curled sleep pose ("thunder_curl_sleep") at most once per sleep. It starts
 * only while the maid passes method_6113 with a bed position and the level passes method_8546.
 * serverTick keeps one SleepCycle per maid in a weak map and copies it into persistent data under
 * SESSION_TAG, so the used and active flags survive a reload at the same dimension and bed. A
 * cycle starts the pose once and ends it when conditions fail or a higher-priority action takes
 * over; losing the bed or sleep check clears the cycle entirely. The owner holding the mod's hand
 * item can soothe an active pose. The interact handlers pass hand-item uses on maids to HandItem,
 * while leave and stopping clean up the map and saved data.
 */
package com.github.QuadaNo.moreanimation.compat.event;

import com.github.QuadaNo.moreanimation.compat.animation.InteractionAnimationGuard;
import com.github.QuadaNo.moreanimation.compat.animation.MaidAnimationData;
import com.github.QuadaNo.moreanimation.core.HandItem;
import com.github.QuadaNo.moreanimation.core.ModItems;
import com.github.QuadaNo.moreanimation.groom.GroomingSession;
import com.github.QuadaNo.moreanimation.platform.PersistentData;
import com.github.QuadaNo.moreanimation.platform.event.EntityLeaveLevelEvent;
import com.github.QuadaNo.moreanimation.platform.event.EventPriority;
import com.github.QuadaNo.moreanimation.platform.event.PlayerInteractEvent;
import com.github.QuadaNo.moreanimation.platform.event.ServerStoppingEvent;
import com.github.QuadaNo.moreanimation.platform.event.SubscribeEvent;
import com.github.QuadaNo.moreanimation.sleepblanket.BlanketBed;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2512;
import net.minecraft.class_3218;
import net.minecraft.class_4140;

public final class ThunderSleepEvent {
    public static final String ACTION = "thunder_curl_sleep";
    public static final int PRIORITY = 40;

    private static final String SESSION_TAG = "moreanimation_thunder_sleep";
    /**
     * With Integer.MAX_VALUE ticks the pose never runs out in practice; it ends only through
     * finish or stopOwnPose.
     */
    private static final int CONTINUOUS_TICKS = Integer.MAX_VALUE;
    /**
     * Copy kept in memory; PersistentData holds the same four fields so a cycle can be rebuilt
     * when its map entry is missing.
     */
    private static final Map<EntityMaid, SleepCycle> CYCLES = new WeakHashMap<>();

    /**
     * used means the pose has already played for this bed; active means it should be playing now.
     * used true with active false means the cycle is finished.
     */
    private static final class SleepCycle {
        final String dimension;
        final class_2338 bed;
        boolean used;
        boolean active;

        SleepCycle(String dimension, class_2338 bed, boolean used, boolean active) {
            this.dimension = dimension;
            this.bed = bed.method_10062();
            this.used = used;
            this.active = active;
        }
    }

    private ThunderSleepEvent() {}

    /**
     * The client keeps no cycles, so it answers from the animation itself. The server prefers the
     * live cycle and falls back to the saved "Active" flag until serverTick restores the cycle.
     */
    public static boolean isActive(EntityMaid maid) {
        if (maid == null || !maid.method_5805() || maid.method_31481() || !maid.method_6113()) {
            return false;
        }
        if (maid.method_37908().method_8608()) {
            return MaidAnimationData.isActive(maid, ACTION);
        }
        SleepCycle cycle = CYCLES.get(maid);
        return cycle != null
            ? cycle.active
            : PersistentData.get(maid).method_10562(SESSION_TAG).method_10577("Active");
    }

    public static void serverTick(EntityMaid maid) {
        if (!(maid.method_37908() instanceof class_3218 level)) {
            return;
        }
        class_2338 bed = maid.method_18398().orElse(null);
        // Losing the bed or failing the checks wipes both the map entry and the saved tag, so the
        // next sleep starts a new cycle with used false.
        if (!maid.method_5805() || maid.method_31481() || !maid.method_6113() || bed == null) {
            clearCycle(maid, true);
            return;
        }

        String dimension = level.method_27983().method_29177().toString();
        SleepCycle cycle = CYCLES.get(maid);
        if (cycle == null) {
            // Restore the saved cycle; an active pose only carries over for the same bed
            class_2487 tag = PersistentData.get(maid).method_10562(SESSION_TAG);
            // A saved tag with no "Bed" entry, or one for another dimension or position, never
            // counts as the same bed.
            boolean sameBed = tag.method_10558("Dimension").equals(dimension)
                && tag.method_10545("Bed")
                && class_2512.method_10691(tag, "Bed").filter(bed::equals).isPresent();
            // used is restored whatever the bed; active is restored only for the same bed.
            cycle = new SleepCycle(
                dimension,
                bed,
                tag.method_10577("Used"),
                sameBed && tag.method_10577("Active")
            );
            CYCLES.put(maid, cycle);
            // A saved active pose from a different bed is stopped, and the saved tag is
            // overwritten with the inactive cycle.
            if (!sameBed && tag.method_10577("Active")) {
                stopOwnPose(maid);
                save(maid, cycle);
            }
        } else if (!cycle.dimension.equals(dimension) || !cycle.bed.equals(bed)) {
            finish(maid, cycle);
            cycle = new SleepCycle(dimension, bed, cycle.used, false);
            CYCLES.put(maid, cycle);
            save(maid, cycle);
        }

        // A finished cycle does nothing more until clearCycle removes it.
        if (cycle.used && !cycle.active) {
            return;
        }
        // If any of these checks fails, an active pose ends and is marked used; a cycle that has
        // not started just waits.
        if (!level.method_8546() || !safe(maid) || !validBed(maid)) {
            if (cycle.active) {
                finish(maid, cycle);
            }
            return;
        }
        // The cycle is active but its animation is gone. Another action at priority 40 or above
        // ends the cycle. Otherwise the pose is restarted, and if the restart fails the cycle
        // ends.
        if (cycle.active) {
            if (MaidAnimationData.isActive(maid, ACTION)) {
                return;
            }
            String active = MaidAnimationData.activeAction(maid);
            if (!active.isEmpty() && MaidAnimationData.activePriority(maid) >= PRIORITY) {
                finish(maid, cycle);
            } else if (!startPose(maid)) {
                finish(maid, cycle);
            }
            return;
        }
        // used and active are set and saved together, which is what keeps the pose to one play per
        // cycle.
        if (!cycle.used && startPose(maid)) {
            cycle.used = true;
            cycle.active = true;
            save(maid, cycle);
            maid.getChatBubbleManager().addTextChatBubble(
                "bubble.moreanimation.thunder_sleep.fear"
            );
        }
    }

    private static boolean startPose(EntityMaid maid) {
        return MaidAnimationData.start(
            maid,
            ACTION,
            CONTINUOUS_TICKS,
            PRIORITY,
            false
        );
    }

    /**
     * Same kind of gate as in MaidReactionEvent, but measured against PRIORITY. Another action
     * blocks only at priority 40 or above, and this class's own action never blocks.
     */
    private static boolean safe(EntityMaid maid) {
        String current = MaidAnimationData.activeAction(maid);
        return maid.method_5968() == null
            && !maid.method_18868().method_18896(class_4140.field_22355)
            && maid.animationId == 0
            && !maid.method_5765()
            && !maid.method_5782()
            && !BrokenLegEvent.isMovementSlowed(maid)
            && maid.field_6235 == 0
            && !InteractionAnimationGuard.protectedMaid(maid)
            && !MaidAnimationData.isTailInteractionActive(maid)
            && !MaidAnimationData.isFaceInteractionActive(maid)
            && !StandingHandEvent.controls(maid)
            && !GroomingSession.controls(maid)
            && !MaidInteractionEvent.isMovementControlled(maid)
            && (
                current.isEmpty()
                    || ACTION.equals(current)
                    || MaidAnimationData.activePriority(maid) < PRIORITY
            );
    }

    /**
     * The maid's position must lie inside the search box of the resolved BlanketBed. A missing bed
     * or one that cannot be resolved gives false.
     */
    private static boolean validBed(EntityMaid maid) {
        class_2338 bed = maid.method_18398().orElse(null);
        BlanketBed location = bed == null
            ? null
            : BlanketBed.resolve(maid.method_37908(), bed);
        return location != null
            && location.searchBox().method_1006(maid.method_19538());
    }

    /**
     * Runs only on the server side. With no cycle yet, for example just after a reload, serverTick
     * runs once to rebuild it from saved data before active is checked. Success ends the cycle as
     * used, so the pose will not start again.
     */
    public static boolean soothe(EntityMaid maid, class_1657 player, class_1268 hand) {
        if (maid.method_37908().method_8608() || !canSoothe(maid, player, hand)) {
            return false;
        }
        SleepCycle cycle = CYCLES.get(maid);
        if (cycle == null) {
            serverTick(maid);
            cycle = CYCLES.get(maid);
        }
        if (cycle == null || !cycle.active) {
            return false;
        }
        finish(maid, cycle);
        maid.getChatBubbleManager().addTextChatBubble(
            "bubble.moreanimation.thunder_sleep.soothed"
        );
        return true;
    }

    private static boolean canSoothe(
        EntityMaid maid,
        class_1657 player,
        class_1268 hand
    ) {
        // The player must be the owner (their UUID equals method_6139), have a method_5858 value
        // of at most 20.25 and hold the HAND item in the given hand. They must also pass
        // method_6057, and the bed check must succeed.
        return isActive(maid)
            && player.method_5805()
            && !player.method_7325()
            && player.method_37908() == maid.method_37908()
            && player.method_5667().equals(maid.method_6139())
            && player.method_5858(maid) <= 20.25
            && player.method_5998(hand).method_31574(ModItems.HAND.get())
            && player.method_6057(maid)
            && validBed(maid);
    }

    /**
     * HIGHEST priority lets hand-item uses on a maid reach HandItem before other handlers. Any
     * result other than field_5811 cancels the event and reports that result.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void interactSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        class_1269 result = interact(event, event.getTarget());
        if (result != class_1269.field_5811) {
            event.setCancellationResult(result);
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void interact(PlayerInteractEvent.EntityInteract event) {
        class_1269 result = interact(event, event.getTarget());
        if (result != class_1269.field_5811) {
            event.setCancellationResult(result);
            event.setCanceled(true);
        }
    }

    private static class_1269 interact(
        PlayerInteractEvent event,
        class_1297 target
    ) {
        // Only a maid targeted with a HandItem stack goes to the item's method_7847. Every other
        // case returns field_5811, which leaves the event untouched.
        return target instanceof EntityMaid maid
            && event.getItemStack().method_7909() instanceof HandItem item
            ? item.method_7847(
                event.getItemStack(),
                event.getEntity(),
                maid,
                event.getHand()
            )
            : class_1269.field_5811;
    }

    /**
     * The flags are saved before the pose stops, so the stored state already reads as finished.
     */
    private static void finish(EntityMaid maid, SleepCycle cycle) {
        cycle.active = false;
        cycle.used = true;
        save(maid, cycle);
        stopOwnPose(maid);
    }

    /**
     * Stops the animation only when it is this class's action, so another system's action is not
     * cut off.
     */
    private static void stopOwnPose(EntityMaid maid) {
        if (MaidAnimationData.isActive(maid, ACTION)) {
            MaidAnimationData.stop(maid);
        }
    }

    /**
     * Builds a new compound each time, replacing the whole saved entry.
     */
    private static void save(EntityMaid maid, SleepCycle cycle) {
        class_2487 tag = new class_2487();
        tag.method_10582("Dimension", cycle.dimension);
        tag.method_10566("Bed", class_2512.method_10692(cycle.bed));
        tag.method_10556("Used", cycle.used);
        tag.method_10556("Active", cycle.active);
        PersistentData.get(maid).method_10566(SESSION_TAG, tag);
    }

    private static void clearCycle(EntityMaid maid, boolean stopPose) {
        CYCLES.remove(maid);
        PersistentData.get(maid).method_10551(SESSION_TAG);
        if (stopPose) {
            stopOwnPose(maid);
        }
    }

    @SubscribeEvent
    public static void leave(EntityLeaveLevelEvent event) {
        if (event.getLevel().method_8608()) {
            return;
        }
        // Runs for every entity leaving, not only maids, before the maid check.
        HandItem.clearInteraction(event.getEntity());
        if (!(event.getEntity() instanceof EntityMaid maid)) {
            return;
        }
        // The map entry is dropped on every leave. The saved tag is removed only for a dead maid
        // or one of the three listed removal reasons, and then clearLocal resets the pose only if
        // it is this class's action.
        CYCLES.remove(maid);
        // Drop the saved session only when the maid is gone for good, not on unload
        class_1297.class_5529 reason = maid.method_35049();
        if (
            !maid.method_5805()
                || reason == class_1297.class_5529.field_26998
                || reason == class_1297.class_5529.field_26999
                || reason == class_1297.class_5529.field_27002
        ) {
            PersistentData.get(maid).method_10551(SESSION_TAG);
            if (MaidAnimationData.isActive(maid, ACTION)) {
                MaidAnimationData.clearLocal(maid);
            }
        }
    }

    @SubscribeEvent
    public static void stopping(ServerStoppingEvent event) {
        // Clears both the sleep cycles and every HandItem interaction.
        CYCLES.clear();
        HandItem.clearInteractions();
    }
}
