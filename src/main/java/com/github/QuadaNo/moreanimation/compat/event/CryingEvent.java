/*
 * Tracks crying state for each maid on the server, keyed by UUID. Each CryReason owns a Source
 * window of start and end ticks, and every change to a window goes to tracking players as a
 * CryingSyncPacket, with a (0,0) window meaning the source was removed. Health loss, face slaps,
 * restraint, the manual toggle and comfort create or clear windows. tick, called each server tick,
 * expires windows, turns a finished injury kneel into crying and ends the sad expression. A State
 * is discarded, with removals sent, when the maid becomes invalid, is a different entity object,
 * changes model string, leaves or dies.
 */
package com.github.QuadaNo.moreanimation.compat.event;

import com.github.QuadaNo.moreanimation.compat.animation.GameLostAnimation;
import com.github.QuadaNo.moreanimation.compat.animation.MaidAnimationData;
import com.github.QuadaNo.moreanimation.compat.network.CryingSyncPacket;
import com.github.QuadaNo.moreanimation.config.MoreAnimationConfig;
import com.github.QuadaNo.moreanimation.moodvfx.MoodVisualController;
import com.github.QuadaNo.moreanimation.platform.PacketDistributor;
import com.github.QuadaNo.moreanimation.platform.event.EntityLeaveLevelEvent;
import com.github.QuadaNo.moreanimation.platform.event.LivingDeathEvent;
import com.github.QuadaNo.moreanimation.platform.event.PlayerEvent;
import com.github.QuadaNo.moreanimation.platform.event.ServerStoppingEvent;
import com.github.QuadaNo.moreanimation.platform.event.SubscribeEvent;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.class_1282;
import net.minecraft.class_3222;

public final class CryingEvent {
    /**
     * 400 ticks of crying after an event ends, and 600 ticks of restraint before a restraint cry
     * starts.
     */
    public static final int AUTO_CRY_AFTER_EVENT_DURATION = 20 * 20, RESTRAINT_WAIT_TICKS = 20 * 30;
    private static final Map<UUID, State> STATES = new HashMap<>();
    private static final class State {
        final EntityMaid maid; final String model;
        /**
         * Holds at most one window per reason, and replacing a window overwrites the earlier one.
         */
        final CryDamageCounter damage = new CryDamageCounter(); final EnumMap<CryReason, Source> sources = new EnumMap<>(CryReason.class);
        /**
         * The severeStart and restrainedStartTick fields use MIN_VALUE to mean no kneel or no
         * restraint in progress. restraintSoothed suppresses the restraint cry after comfort until
         * the maid is released or the holder changes.
         */
        UUID manualOwner; long sadUntil, severeStart = Long.MIN_VALUE, severeEnd, restrainedStartTick = Long.MIN_VALUE; boolean restraintCryActive, restraintSoothed; UUID restraintHolder;
        State(EntityMaid maid) { this.maid = maid; model = model(maid); }
    }
    /**
     * The end tick is exclusive, Long.MAX_VALUE marks a held cry, and (0,0) is only sent to signal
     * removal.
     */
    private record Source(long start, long end) {}
    /**
     * Any change in these joined model fields makes the stored State stale.
     */
    public static String model(EntityMaid maid) {return maid.getModelId() + "|" + maid.isYsmModel() + "|" + maid.getYsmModelId() + "|" + maid.getYsmModelTexture() + "|" + MaidAnimationData.formMode(maid);}
    private static State state(EntityMaid maid) {
        var result = STATES.get(maid.method_5667());
        // A stale entry is cleared first, which sends removals for its sources, and a fresh State
        // is then created.
        if (result != null && (result.maid != maid || !result.model.equals(model(maid)))) {clear(result.maid); result = null;}
        if (result == null) STATES.put(maid.method_5667(), result = new State(maid));
        return result;
    }
    private static boolean valid(EntityMaid maid) {return !maid.method_37908().method_8608() && maid.method_5805() && !maid.method_31481();}
    public static void setManualCrying(EntityMaid maid, boolean enabled) {
        if (!valid(maid)) return;
        // The owner at enable time is recorded. tick, logout and dimension change remove the
        // manual cry once that owner no longer matches.
        if (enabled) {var s = state(maid);s.manualOwner = maid.method_6139();holdCrying(maid, CryReason.MANUAL);}
        else {var s = STATES.get(maid.method_5667());if (s != null && s.maid == maid) removeManual(s);}
    }
    private static void removeManual(State s) {s.manualOwner = null;if (s.sources.remove(CryReason.MANUAL) != null) send(s.maid, CryReason.MANUAL, new Source(0, 0));}
    public static boolean hasActiveSources(EntityMaid maid) {var s = STATES.get(maid.method_5667());if (s == null || s.maid != maid) return false;var now = maid.method_37908().method_8510();return s.sources.values().stream().anyMatch(source -> source.end > now);}
    public static boolean isSourceActive(EntityMaid maid, CryReason reason) {var s = STATES.get(maid.method_5667());var source = s != null && s.maid == maid ? s.sources.get(reason) : null;return source != null && source.end > maid.method_37908().method_8510();}
    public static boolean logicalSosadActive(EntityMaid maid) {var s = STATES.get(maid.method_5667());return s != null && s.maid == maid && maid.method_37908().method_8510() < s.sadUntil;}
    public static void startTemporaryCrying(EntityMaid maid, CryReason reason) {
        if (!valid(maid)) return; var s = state(maid);var now = maid.method_37908().method_8510();var old = s.sources.get(reason);
        // A running window keeps its start, and its end only grows. Old (100,500) at now 300
        // becomes (100,700), and a held MAX end stays MAX. An unchanged window is not resent.
        var next = new Source(old != null && old.end > now ? old.start : now, Math.max(old == null ? 0 : old.end, now + AUTO_CRY_AFTER_EVENT_DURATION));
        if (next.equals(old)) return; s.sources.put(reason, next); send(maid, reason, next);
    }
    public static void holdCrying(EntityMaid maid, CryReason reason) {
        if (!valid(maid)) return; var s = state(maid);var old = s.sources.get(reason);var now = maid.method_37908().method_8510();
        // A held window lasts until finishHeldCrying, comfort or clear.
        var next = new Source(old != null && old.end > now ? old.start : now, Long.MAX_VALUE); if (next.equals(old)) return;
        s.sources.put(reason, next); send(maid, reason, next);
    }
    public static void finishHeldCrying(EntityMaid maid, CryReason reason) {
        if (!valid(maid)) return; var s = state(maid);var old = s.sources.get(reason);var now = maid.method_37908().method_8510();
        // Always writes and sends a 400-tick tail, even when nothing was held: a hold from 50
        // finished at 1000 becomes (50,1400).
        var next = new Source(old != null && old.end > now ? old.start : now, now + AUTO_CRY_AFTER_EVENT_DURATION); s.sources.put(reason, next); send(maid, reason, next);
    }
    /**
     * Removes the face-slap window at once with no tail, unlike finishFaceCrying.
     */
    public static void cancelFaceCrying(EntityMaid maid) {var s = STATES.get(maid.method_5667());if (s != null && s.sources.remove(CryReason.FACE_SLAP) != null) send(maid, CryReason.FACE_SLAP, new Source(0, 0));}
    public static void finishFaceCrying(EntityMaid maid, boolean expression) {if (!valid(maid)) return;if (expression) sad(maid);finishHeldCrying(maid, CryReason.FACE_SLAP);}
    private static UUID restraintHolder(EntityMaid maid) {return maid.method_60952() == null ? null : maid.method_60952().method_5667();}
    private static void tickRestraint(EntityMaid maid, State s, long now, boolean restrained) {
        // A new restraint or a new holder restarts the 600-tick wait and finishes any current
        // restraint cry with a tail. Restrained at 1000, the cry is held from 1600.
        if (restrained) {var holder = restraintHolder(maid);if (s.restrainedStartTick == Long.MIN_VALUE || !Objects.equals(holder, s.restraintHolder)) {if (s.restraintCryActive) finishHeldCrying(maid, CryReason.RESTRAINT);s.restrainedStartTick = now;s.restraintHolder = holder;s.restraintSoothed = false;s.restraintCryActive = false;}
            if (!s.restraintSoothed && !s.restraintCryActive && now - s.restrainedStartTick >= RESTRAINT_WAIT_TICKS) {s.restraintCryActive = true;holdCrying(maid, CryReason.RESTRAINT);}}
        else {if (s.restraintCryActive) finishHeldCrying(maid, CryReason.RESTRAINT);s.restraintCryActive = false;s.restraintSoothed = false;s.restrainedStartTick = Long.MIN_VALUE;s.restraintHolder = null;}
    }
    public static boolean canComfort(EntityMaid maid) {return valid(maid) && (hasActiveSources(maid) || MaidAnimationData.isSosadLogicallyActive(maid));}
    public static boolean comfort(EntityMaid maid) {
        if (!canComfort(maid)) return false;MoodVisualController.captureCryingForComfort(maid);var s = state(maid);
        // Sends a removal for each source before clearing the map, then resets every timer, so
        // comforting ends all reasons at once.
        for (var reason : s.sources.keySet()) send(maid, reason, new Source(0, 0));s.sources.clear();s.manualOwner = null;s.sadUntil = 0;s.severeStart = Long.MIN_VALUE;s.severeEnd = 0;s.restraintCryActive = false;
        // If the maid is still restrained, the comfort counts as soothing for the current holder,
        // and tickRestraint will not start another cry until release or a holder change.
        if (GameLostAnimation.isRestrained(maid)) {if (s.restrainedStartTick == Long.MIN_VALUE) s.restrainedStartTick = maid.method_37908().method_8510();s.restraintHolder = restraintHolder(maid);s.restraintSoothed = true;}
        FaceInteractionEvent.comfortCryFeedback(maid);MaidAnimationData.clearCryingExpression(maid);MoodVisualController.cryingComforted(maid);return true;
    }
    /**
     * Extends the sad time to at least 200 ticks from now and never shortens it.
     */
    private static void sad(EntityMaid maid) {var s = state(maid);s.sadUntil = Math.max(s.sadUntil, maid.method_37908().method_8510() + 200L);MaidAnimationData.syncExpression(maid);}
    /**
     * Returns "sosad" only while the sad time runs, no kneel is pending and no face feedback is
     * active.
     */
    public static String expression(EntityMaid maid) {var s = STATES.get(maid.method_5667());return s != null && s.maid == maid && s.severeStart == Long.MIN_VALUE && !FaceInteractionEvent.feedbackActive(maid) && maid.method_37908().method_8510() < s.sadUntil ? "sosad" : "";}
    public static void onHealthLoss(EntityMaid maid, class_1282 source, float loss) {
        if (!valid(maid) || !Float.isFinite(loss) || loss <= 0) return; var s = state(maid);var now = maid.method_37908().method_8510();
        // The counter is fed before the severe check, so a severe hit that reaches the threshold
        // also resets the sum.
        boolean thresholdReached = s.damage.add(now, loss, MoreAnimationConfig.getCryDamageThreshold());
        if (MaidInteractionEvent.isSevereInjury(maid, source, loss)) {
            // If the kneel is granted, crying is deferred until tick sees it end. If it is
            // refused, this hit starts no crying.
            if (MaidAnimationData.injuredAuto(maid)) {if (MaidAnimationData.requestBody(maid, "injured_kneel", MaidAnimationData.duration("injured_kneel"), 50, true)) {s.severeStart = MaidAnimationData.activeStart(maid);s.severeEnd = now + MaidAnimationData.duration("injured_kneel");MaidAnimationData.syncExpression(maid);}}
            else {s.severeStart = Long.MIN_VALUE;sad(maid);startTemporaryCrying(maid, CryReason.SEVERE_INJURY);}
        } else if (thresholdReached) {if (s.severeStart != Long.MIN_VALUE) return;sad(maid);startTemporaryCrying(maid, CryReason.DAMAGE_ACCUMULATION);maid.getChatBubbleManager().addTextChatBubble("bubble.moreanimation.cry_damage." + (maid.method_59922().method_43048(5) + 1));}
    }
    public static void tick(EntityMaid maid) {
        if (!valid(maid)) {clear(maid);return;}var restrained = GameLostAnimation.isRestrained(maid);var s = STATES.get(maid.method_5667());
        // A replaced entity or changed model clears everything. A new State is created later only
        // by the entry points or by restraint.
        if (s != null && (s.maid != maid || !s.model.equals(model(maid)))) {clear(maid);return;}
        // Restraint alone creates a State so that the 600-tick wait can start.
        if (s == null && restrained) s = state(maid);
        // Face feedback is ticked for every valid maid, even without a State.
        FaceInteractionEvent.tickCryFeedback(maid);if (s == null) return;var now = maid.method_37908().method_8510();
        if (s.sources.containsKey(CryReason.MANUAL) && !Objects.equals(s.manualOwner, maid.method_6139())) removeManual(s);
        tickRestraint(maid, s, now, restrained);
        // The kneel counts as over when its end is reached, it is no longer active, or a different
        // kneel with another start tick has replaced it.
        if (s.severeStart != Long.MIN_VALUE && (now >= s.severeEnd || !MaidAnimationData.isActive(maid, "injured_kneel") || MaidAnimationData.activeStart(maid) != s.severeStart)) {s.severeStart = Long.MIN_VALUE;sad(maid);startTemporaryCrying(maid, CryReason.SEVERE_INJURY);}
        // Resyncing after reset lets the expression drop back from "sosad".
        if (s.sadUntil > 0 && now >= s.sadUntil) {s.sadUntil = 0;MaidAnimationData.syncExpression(maid);}
        // Expired windows are removed through the iterator, with a removal packet sent for each.
        var it = s.sources.entrySet().iterator();while (it.hasNext()) {var entry = it.next();if (now >= entry.getValue().end) {send(maid, entry.getKey(), new Source(0, 0));it.remove();}}
    }
    /**
     * Carries the entity id, UUID, dimension and model string, so the client can match the window
     * to the right maid.
     */
    private static CryingSyncPacket packet(EntityMaid maid, CryReason reason, Source source) {return new CryingSyncPacket(maid.method_5628(), maid.method_5667(), maid.method_37908().method_27983().method_29177(), model(maid), reason, source.start, source.end);}
    private static void send(EntityMaid maid, CryReason reason, Source source) {PacketDistributor.sendToPlayersTrackingEntity(maid, packet(maid, reason, source));}
    /**
     * Face feedback is cleared even when no State exists.
     */
    public static void clear(EntityMaid maid) {FaceInteractionEvent.clearCryFeedback(maid);var s = STATES.remove(maid.method_5667());if (s == null) return;for (var reason : s.sources.keySet()) send(maid, reason, new Source(0, 0));MaidAnimationData.syncExpression(maid);}
    /**
     * A player who starts tracking receives only the windows still running.
     */
    @SubscribeEvent public static void track(PlayerEvent.StartTracking event) {if (event.getEntity() instanceof class_3222 player && event.getTarget() instanceof EntityMaid maid) {var s = STATES.get(maid.method_5667());if (s == null) return;for (var entry : s.sources.entrySet()) if (entry.getValue().end > maid.method_37908().method_8510()) PacketDistributor.sendToPlayer(player, packet(maid, entry.getKey(), entry.getValue()));}}
    @SubscribeEvent public static void leave(EntityLeaveLevelEvent event) {if (!event.getLevel().method_8608() && event.getEntity() instanceof EntityMaid maid) clear(maid);}
    @SubscribeEvent public static void death(LivingDeathEvent event) {if (!event.getEntity().method_37908().method_8608() && event.getEntity() instanceof EntityMaid maid) clear(maid);}
    /**
     * Scans every State, so all manual cries owned by this player end together.
     */
    private static void leaveManualOwner(UUID owner) {STATES.values().forEach(state -> {if (owner.equals(state.manualOwner)) removeManual(state);});}
    @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {leaveManualOwner(event.getEntity().method_5667());}
    @SubscribeEvent public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {leaveManualOwner(event.getEntity().method_5667());}
    @SubscribeEvent public static void stop(ServerStoppingEvent event) {STATES.clear();}
}
