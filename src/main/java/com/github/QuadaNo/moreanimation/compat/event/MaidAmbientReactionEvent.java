/*
 * Decides when a maid plays a short clap or fear body reaction and keeps per-dimension bookkeeping
 * for it on the server. Advancement events try a clap on nearby maids. Player ticks count how long
 * an owner keeps a weapon pointed at their own maid. Confirmed kills by an owner scare owned maids
 * that can see the victim. Fear requested while fear already plays is queued in the dimension's
 * State, and serverTick retries or drops it when called for that maid. Logout, dimension change,
 * entity removal, unload and server stop clear entries from the shared LEVELS map.
 */
package com.github.QuadaNo.moreanimation.compat.event;

import com.github.QuadaNo.moreanimation.compat.animation.GameLostAnimation;
import com.github.QuadaNo.moreanimation.compat.animation.InteractionAnimationGuard;
import com.github.QuadaNo.moreanimation.compat.animation.MaidAnimationData;
import com.github.QuadaNo.moreanimation.compat.network.AmbientBodySnapshotPacket;
import com.github.QuadaNo.moreanimation.groom.GroomingSession;
import com.github.QuadaNo.moreanimation.moodvfx.MoodVisualConfig;
import com.github.QuadaNo.moreanimation.platform.PacketDistributor;
import com.github.QuadaNo.moreanimation.platform.event.AdvancementEvent;
import com.github.QuadaNo.moreanimation.platform.event.EntityLeaveLevelEvent;
import com.github.QuadaNo.moreanimation.platform.event.LevelEvent;
import com.github.QuadaNo.moreanimation.platform.event.PlayerEvent;
import com.github.QuadaNo.moreanimation.platform.event.PlayerTickEvent;
import com.github.QuadaNo.moreanimation.platform.event.ServerStoppingEvent;
import com.github.QuadaNo.moreanimation.platform.event.SubscribeEvent;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.entity.task.TaskIdle;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1311;
import net.minecraft.class_1569;
import net.minecraft.class_1676;
import net.minecraft.class_1743;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1811;
import net.minecraft.class_1829;
import net.minecraft.class_1835;
import net.minecraft.class_1839;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3489;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_4140;
import net.minecraft.class_4168;
import net.minecraft.class_5321;
import net.minecraft.class_6862;
import net.minecraft.class_7924;

/**
 * Server-side ambient maid reactions: clapping at advancements and fear at
 * weapon aims or witnessed kills.
 */
public final class MaidAmbientReactionEvent {
    /**
     * Action names shared with MaidAnimationData and the client snapshot; isReaction recognises
     * exactly these two.
     */
    public static final String CLAP = "achievement_clap";
    public static final String TERRIFIED = "terrified";
    /**
     * Clap length in ticks, 64 + 28 = 92. tryStart and tracking both pick the duration from these
     * constants by action name.
     */
    public static final int CLAP_TICKS = 64 + 28;
    public static final int TERRIFIED_TICKS = 100;
    /**
     * The aim must be held for 5 * 20 = 100 consecutive ticks before fear triggers; Aim.update
     * caps its counter at this value.
     */
    public static final int AIM_TICKS = 5 * 20;
    /**
     * Priority for event-driven reactions. priority() gives MANUAL 20, RANDOM_IDLE 10 and every
     * other reason this value, and canReplaceOrdinary needs fear at 15 or more.
     */
    public static final int EVENT_PRIORITY = 15;
    /**
     * Search radius in blocks; the matching checks compare squared distances against 100.0, which
     * is 10 squared.
     */
    public static final double EVENT_RANGE = 10.0;
    /**
     * Ray length for aimedMaid, which also requires the maid within squared distance 64.0, i.e. 8
     * blocks.
     */
    public static final double AIM_RANGE = 8.0;
    /** Item tag for extra weapons the built-in checks miss. */
    public static final class_6862<class_1792> THREAT_WEAPONS = class_6862.method_40092(class_7924.field_41197,
            class_2960.method_60655("moreanimation", "threat_weapons"));
    /**
     * One State per dimension key, created lazily by computeIfAbsent and removed on level unload
     * or server stop.
     */
    private static final Map<class_5321<class_1937>, State> LEVELS = new HashMap<>();

    private static final class State {
        /**
         * Keyed by maid UUID, so at most one queued fear exists per maid.
         */
        final Map<UUID, PendingFear> pending = new HashMap<>();
        /**
         * Victim UUIDs already handled, kept in insertion order so confirmedDeath can evict the
         * oldest once there are more than 128.
         */
        final Set<UUID> deaths = new LinkedHashSet<>();
        /**
         * Keyed by the aiming player's UUID.
         */
        final Map<UUID, Aim> aims = new HashMap<>();
        /** Ignores repeated reports of the same advancement within one tick. */
        final Map<UUID, Earned> advancements = new HashMap<>();
    }

    /**
     * Progress of one player aiming at one target over consecutive ticks.
     */
    private static final class Aim {
        UUID target;
        int ticks;
        long lastTick = Long.MIN_VALUE;
        boolean consumed;

        /**
         * Returns true once the counter reaches AIM_TICKS. A second call in the same tick is
         * ignored. A changed target or a skipped tick resets the counter and consumed. Example:
         * calls on the same maid at ticks 10 through 109 count 1 to 100 and return true at 109,
         * then keep returning true until consumed is set. A null target records the tick but never
         * counts.
         */
        boolean update(UUID current, long now) {
            if (lastTick == now) return false;
            if (!Objects.equals(target, current) || lastTick != now - 1L) {
                target = current;
                ticks = 0;
                consumed = false;
            }
            lastTick = now;
            if (consumed || current == null) return false;
            ticks = Math.min(AIM_TICKS, ticks + 1);
            return ticks >= AIM_TICKS;
        }
    }

    /** Fear requested while another fear was already playing. */
    private record PendingFear(UUID owner, String reason, class_243 origin, long previousStart) {}

    /**
     * Per-player advancement ids seen in the current tick. first returns false only for a repeat
     * in the same tick; a new tick clears the set.
     */
    private static final class Earned {
        long tick = Long.MIN_VALUE;
        final Set<class_2960> ids = new HashSet<>();

        boolean first(class_2960 id, long now) {
            if (tick != now) { tick = now; ids.clear(); }
            return ids.add(id);
        }
    }

    private MaidAmbientReactionEvent() {}

    public static boolean isReaction(String action) {
        return CLAP.equals(action) || TERRIFIED.equals(action);
    }

    /**
     * Conditions under which a reaction may keep running: server side, alive, not removed, not
     * sleeping or mounted, no target, health at least 30% of maximum (6 of 20), and not controlled
     * by any of the listed interaction systems. serverTick stops a running fear when this fails,
     * and requestFear refuses without it.
     */
    private static boolean activeSafety(EntityMaid maid) {
        return maid != null && !maid.method_37908().method_8608() && maid.method_5805() && !maid.method_31481()
                && !maid.method_6113() && !maid.method_5765() && !maid.method_5782()
                && maid.method_5968() == null && !maid.method_18868().method_18896(class_4140.field_22355)
                && !BrokenLegEvent.isMovementSlowed(maid) && maid.method_6032() >= maid.method_6063() * 0.30f
                && !GameLostAnimation.isRestrained(maid) && !MaidAnimationData.isTailInteractionActive(maid)
                && !MaidAnimationData.isFaceInteractionActive(maid) && !StandingHandEvent.controls(maid)
                && !GroomingSession.controls(maid)
                && !MaidInteractionEvent.isMovementControlled(maid)
                && !HugAnimationEvent.isHandHoldConflict(maid)
                && !InteractionAnimationGuard.protectedMaid(maid);
    }

    /**
     * Stricter start test: also no hurt time, no other animationId, not using an item and not
     * swinging. serverTick stops a clap when this fails, so a clap also ends when any of these
     * becomes true.
     */
    private static boolean startAllowed(EntityMaid maid) {
        return activeSafety(maid) && maid.field_6235 == 0 && maid.animationId == 0 && !maid.method_6115()
                && !maid.field_6252;
    }

    /** Whether the action is an ordinary, low-priority body pose. */
    public static boolean ordinaryBody(String action, int priority) {
        // Priority 50 and up is never ordinary, and fear never counts as ordinary, so fear cannot
        // replace a running fear through canReplaceOrdinary.
        if (priority >= 50 || TERRIFIED.equals(action)) return false;
        // Bow and refuse count as ordinary at any priority below 50.
        if ("maid_bow".equals(action) || "refuse".equals(action)) return true;
        // Other actions must be at priority 20 or lower and appear either in a MaidAnimationData
        // action pool or in the fixed list below.
        if (priority > 20) return false;
        for (List<String> pool : MaidAnimationData.ACTIONS.values()) {
            if (pool.contains(action)) return true;
        }
        // The list includes achievement_clap, so event-priority fear can replace a running clap.
        switch (action) {
            case "animation.wine_fox.lean_look_left":
            case "animation.wine_fox.lean_look_right":
            case "circledance":
            case "!??!":
            case "selfpullear":
            case "achievement_clap":
            case "sit2":
            case "come2":
            case "ha":
            case "tastetail":
            case "eattail":
            case "weidu":
            case "tailcircle":
            case "dance1":
            case "CLEANTAIL":
            case "lips":
            case "beg2":
            case "watchtombstone":
                return true;
            default:
                return false;
        }
    }

    public static boolean isFearPlaying(EntityMaid maid) {
        return MaidAnimationData.isActive(maid, TERRIFIED);
    }

    /** While fear plays, further fear and ordinary body requests are blocked. */
    public static boolean blocksBodyRequest(EntityMaid maid, String action, int priority) {
        return isFearPlaying(maid) && (TERRIFIED.equals(action) || ordinaryBody(action, priority));
    }

    /** Fear at event priority or higher may replace an ordinary body pose. */
    public static boolean canReplaceOrdinary(EntityMaid maid, String action, int priority) {
        // Example: fear at priority 15 over a clap at 15 qualifies because the clap is ordinary;
        // fear from RANDOM_IDLE at 10 never qualifies.
        return TERRIFIED.equals(action) && priority >= EVENT_PRIORITY
                && ordinaryBody(MaidAnimationData.activeAction(maid), MaidAnimationData.activePriority(maid));
    }

    /**
     * Shared gate for tryStart and the fear queue. A running animation blocks the start unless
     * fear may replace it or it is sit2 at priority 10 or less.
     */
    public static boolean canStart(EntityMaid maid, String action, String reason) {
        if (!isReaction(action) || !startAllowed(maid)) return false;
        String active = MaidAnimationData.activeAction(maid);
        int stimulusPriority = priority(reason);
        boolean ordinaryEmergency = canReplaceOrdinary(maid, action, stimulusPriority);
        // Reactions must not interrupt other body animations; only a low-priority
        // sit pose, or an ordinary pose that fear may replace, gives way.
        if (!active.isEmpty() && !ordinaryEmergency
                && (!"sit2".equals(active)
                || MaidAnimationData.activePriority(maid) > 10)) return false;
        // Random idle reactions also need a still, idle maid: on the ground, not sitting or
        // begging, navigation idle, squared velocity at most 9.0E-4 (about 0.03 per tick). A maid
        // running a non-idle task while getScheduleDetail is field_18596 is refused too.
        if ("RANDOM_IDLE".equals(reason)
                && (maid.method_24345() || maid.isMaidInSittingPose() || !maid.method_24828()
                || maid.method_5816() || maid.method_60953()
                || maid.isBegging() || !maid.method_5942().method_6357()
                || maid.method_18798().method_37268() > 9.0E-4
                || (!(maid.getTask() instanceof TaskIdle)
                && maid.getScheduleDetail() == class_4168.field_18596))) {
            return false;
        }
        // Example: an ADVANCEMENT clap (15) over sit2 at priority 10 passes because 10 <= 15,
        // provided InteractionAnimationGuard permits it.
        return InteractionAnimationGuard.permitsBody(maid, action, stimulusPriority)
                && (ordinaryEmergency || MaidAnimationData.activePriority(maid) <= stimulusPriority);
    }

    /**
     * MANUAL maps to 20, RANDOM_IDLE to 10, and every other reason, including ADVANCEMENT,
     * WEAPON_AIM and WITNESSED_DEATH, to 15.
     */
    private static int priority(String reason) {
        return "MANUAL".equals(reason) ? 20
                : "RANDOM_IDLE".equals(reason) ? 10 : EVENT_PRIORITY;
    }

    /**
     * Re-checks canStart itself, so the callers' earlier checks only repeat it. Duration is 92
     * ticks for a clap and 100 for fear. A fear that really starts also ends a bow through
     * MaidInteractionEvent.
     */
    public static boolean tryStart(EntityMaid maid, String action, String reason) {
        if (!canStart(maid, action, reason)) return false;
        boolean started = MaidAnimationData.start(maid, action, CLAP.equals(action) ? CLAP_TICKS : TERRIFIED_TICKS,
                priority(reason), false);
        if (started && TERRIFIED.equals(action))
            MaidInteractionEvent.finishBowForReaction(maid);
        return started;
    }

    /**
     * The player must be alive, not a spectator, in the maid's level, and have the maid's owner
     * UUID.
     */
    private static boolean ownedBy(EntityMaid maid, class_3222 owner) {
        return owner.method_5805() && !owner.method_7325() && owner.method_37908() == maid.method_37908()
                && owner.method_5667().equals(maid.method_6139());
    }

    /**
     * Starts fear at once when none plays. Otherwise it queues the request with the running fear's
     * start tick, which serverTick uses to wait out that fear. A queued request returns true
     * although nothing started, which lets aiming mark the aim consumed.
     */
    private static boolean requestFear(EntityMaid maid, class_3222 owner, String reason, class_243 origin) {
        if (!ownedBy(maid, owner) || !activeSafety(maid)) return false;
        if (!isFearPlaying(maid))
            return canStart(maid, TERRIFIED, reason) && tryStart(maid, TERRIFIED, reason);
        State state = LEVELS.computeIfAbsent(maid.method_37908().method_27983(), ignored -> new State());
        PendingFear old = state.pending.get(maid.method_5667());
        // A witnessed death replaces a queued weapon-aim fear; otherwise the
        // first queued request is kept.
        if (old == null || ("WITNESSED_DEATH".equals(reason) && "WEAPON_AIM".equals(old.reason())))
            state.pending.put(maid.method_5667(), new PendingFear(owner.method_5667(), reason, origin,
                MaidAnimationData.activeStart(maid)));
        return true;
    }

    /**
     * Forgets a player's aim progress and the weapon-aim fears they queued; witnessed-death fears
     * stay. A null state is accepted because callers pass LEVELS.get results.
     */
    private static void clearAim(State state, UUID owner) {
        if (state == null) return;
        state.aims.remove(owner);
        state.pending.values().removeIf(p -> p.owner().equals(owner) && "WEAPON_AIM".equals(p.reason()));
    }

    /**
     * First enforces run conditions on the current animation, then handles this maid's queued
     * fear, if any.
     */
    public static void serverTick(EntityMaid maid) {
        if (maid.method_37908().method_8608()) return;
        boolean safe = activeSafety(maid);
        String active = MaidAnimationData.activeAction(maid);
        if ((TERRIFIED.equals(active) && !safe) || (CLAP.equals(active) && !startAllowed(maid)))
            MaidAnimationData.stop(maid);
        State state = LEVELS.get(maid.method_37908().method_27983());
        if (state == null) return;
        // A queued fear is dropped as soon as its conditions no longer hold.
        PendingFear pending = state.pending.get(maid.method_5667());
        if (pending == null) return;
        // The entry is dropped if the maid is unsafe, or its owner is not a server player who
        // passes ownedBy and queued it. It is also dropped if the maid is more than 10 blocks
        // (squared 100.0) from the origin, or, for an aim request, the owner holds no weapon in
        // either hand or aims at another entity.
        if (!safe || !(maid.method_35057() instanceof class_3222 owner) || !ownedBy(maid, owner)
                || !pending.owner().equals(owner.method_5667())
                || maid.method_19538().method_1025(pending.origin()) > 100.0
                || ("WEAPON_AIM".equals(pending.reason())
                && ((!isWeapon(owner.method_6047()) && !isWeapon(owner.method_6079()))
                || aimedMaid(owner) != maid))) {
            state.pending.remove(maid.method_5667());
            return;
        }
        // While the fear that caused queuing keeps playing, the entry waits.
        if (isFearPlaying(maid)) {
            // A newer fear started since the request was queued, so it is obsolete.
            if (MaidAnimationData.activeStart(maid) != pending.previousStart())
                state.pending.remove(maid.method_5667());
            return;
        }
        // After fear ends, the entry is dropped if that fear ended before previousStart + 100, or
        // if a non-ordinary action is running. Otherwise it is retried on each call until it
        // starts. Example: queued during a fear started at tick 1000, it may start from tick 1100;
        // if that fear was stopped at 1050, the entry is discarded.
        if (maid.method_37908().method_8510() < pending.previousStart() + TERRIFIED_TICKS
                || !(active.isEmpty() || ordinaryBody(active, MaidAnimationData.activePriority(maid)))) {
            state.pending.remove(maid.method_5667());
        } else if (canStart(maid, TERRIFIED, pending.reason())
                && tryStart(maid, TERRIFIED, pending.reason())) {
            state.pending.remove(maid.method_5667());
        }
    }

    @SubscribeEvent
    public static void earned(AdvancementEvent.AdvancementEarnEvent event) {
        if (!(event.getEntity() instanceof class_3222 player) || !player.method_5805()) return;
        class_3218 level = player.method_51469();
        State state = LEVELS.computeIfAbsent(level.method_27983(), ignored -> new State());
        if (!state.advancements.computeIfAbsent(player.method_5667(), ignored -> new Earned())
                .first(event.getAdvancement().comp_1919(), level.method_8510()))
            return;
        for (EntityMaid maid : level.method_8390(EntityMaid.class,
                player.method_5829().method_1014(EVENT_RANGE), m -> m.method_5858(player) <= 100.0)) {
            tryStart(maid, CLAP, "ADVANCEMENT");
        }
    }

    /**
     * True for a non-empty stack whose item is one of four item classes, or that carries either of
     * two item tags, or has use action field_8951, or is tagged moreanimation:threat_weapons.
     */
    public static boolean isWeapon(class_1799 stack) {
        if (stack.method_7960()) return false;
        class_1792 item = stack.method_7909();
        return item instanceof class_1829 || item instanceof class_1743
                || item instanceof class_1811 || item instanceof class_1835
                || stack.method_31573(class_3489.field_42611) || stack.method_31573(class_3489.field_42612)
                || stack.method_7976() == class_1839.field_8951
                || stack.method_31573(THREAT_WEAPONS);
    }

    @SubscribeEvent
    public static void aiming(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof class_3222 player)) return;
        State existing = LEVELS.get(player.method_37908().method_27983());
        if (!player.method_5805() || player.method_7325() || (!isWeapon(player.method_6047()) && !isWeapon(player.method_6079()))) {
            clearAim(existing, player.method_5667()); return;
        }
        EntityMaid maid = aimedMaid(player);
        if (maid == null || !ownedBy(maid, player)) { clearAim(existing, player.method_5667()); return; }
        State state = LEVELS.computeIfAbsent(player.method_37908().method_27983(), ignored -> new State());
        Aim aim = state.aims.get(player.method_5667());
        long now = player.method_37908().method_8510();
        // Resetting here, not only inside update, also drops any aim fear queued for the earlier
        // target or run.
        if (aim != null && (!maid.method_5667().equals(aim.target) || aim.lastTick < now - 1L)) {
            clearAim(state, player.method_5667()); aim = null;
        }
        if (aim == null) { aim = new Aim(); state.aims.put(player.method_5667(), aim); }
        if (aim.update(maid.method_5667(), now)
                && requestFear(maid, player, "WEAPON_AIM", maid.method_19538()))
            aim.consumed = true;
    }

    public static EntityMaid aimedMaid(class_3222 player) {
        // Casts an 8-block ray from the eyes along the look direction and picks the nearest
        // hittable, living, non-spectator entity not connected to the player by vehicles. Boxes
        // are grown by their targeting margin, at least 0.05. The result counts only if it is a
        // maid within 8 blocks (squared 64.0).
        class_243 start = player.method_33571();
        class_243 end = start.method_1019(player.method_5720().method_1021(AIM_RANGE));
        class_3965 block = player.method_37908().method_17742(new class_3959(
                start, end, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player));
        // Entities behind a block are not picked.
        if (block.method_17783() != class_239.class_240.field_1333) end = block.method_17784();
        // Starting closest at the ray length means only entities hit before the block or ray end
        // can win.
        double closest = start.method_1025(end);
        class_1297 nearest = null;
        class_238 search = new class_238(start, end).method_1014(0.3);
        for (class_1297 entity : player.method_37908().method_8333(player, search,
                e -> e.method_5805() && e.method_5863() && !e.method_7325() && !e.method_5794(player))) {
            class_238 box = entity.method_5829().method_1014(Math.max(0.05, entity.method_5871()));
            Optional<class_243> hit = box.method_992(start, end);
            // An eye already inside a box counts as distance 0 and wins over any ray hit.
            double distance = box.method_1006(start) ? 0.0 : hit.map(start::method_1025).orElse(Double.POSITIVE_INFINITY);
            if (distance < closest) { closest = distance; nearest = entity; }
        }
        return nearest instanceof EntityMaid maid && maid.method_5858(player) <= 64.0 ? maid : null;
    }

    /**
     * First cleans up after the victim: a dead maid loses its queued fear, aims at it and emotion
     * state, and a dead player is forgotten in every dimension. Then it handles the witnessed-kill
     * reaction.
     */
    public static void confirmedDeath(class_1309 victim, class_1282 source) {
        if (victim.method_37908() instanceof class_3218 level) {
            State state = LEVELS.get(level.method_27983());
            if (victim instanceof EntityMaid maid) {
                EmotionStatusEvents.forget(maid);
                if (state != null) {
                    state.pending.remove(maid.method_5667());
                    state.aims.values().removeIf(aim -> maid.method_5667().equals(aim.target));
                }
            } else if (victim instanceof class_3222 player) {
                forgetPlayer(player.method_5667());
            }
        }
        // Only kills by a server player in the victim's level count, dealt directly or by a
        // projectile that player owns.
        if (!(victim.method_37908() instanceof class_3218 level) || !(source.method_5529() instanceof class_3222 killer)
                || killer.method_37908() != level) return;
        class_1297 direct = source.method_5526();
        if (direct != killer && !(direct instanceof class_1676 projectile && projectile.method_24921() == killer)) return;
        // Peaceful means a mob that is not a class_1569, whose spawn group is not field_6302, and
        // that has no target. Impressive means max health above the configured threshold; a kill
        // may be both.
        boolean peaceful = victim instanceof class_1308 mob && (!(victim instanceof class_1569)
                && victim.method_5864().method_5891() != class_1311.field_6302 && mob.method_5968() == null);
        boolean impressive = victim.method_6063() > MoodVisualConfig.getChijingKillMaxHealthThreshold();
        if (!peaceful && !impressive) return;
        State state = LEVELS.computeIfAbsent(level.method_27983(), ignored -> new State());
        // Each victim is handled once; past 128 remembered victims the oldest is evicted, keeping
        // the set bounded.
        if (!state.deaths.add(victim.method_5667())) return;
        if (state.deaths.size() > 128) state.deaths.remove(state.deaths.iterator().next());
        // Maids owned by the killer within 10 blocks of the victim, excluding the victim itself.
        for (EntityMaid maid : level.method_8390(EntityMaid.class,
                victim.method_5829().method_1014(EVENT_RANGE), m -> m != victim
                && ownedBy(m, killer) && m.method_5858(victim) <= 100.0)) {
            // The maid must be able to see the death, not merely be near it.
            class_243 toward = victim.method_5829().method_1005().method_1020(maid.method_33571());
            // The facing vector from pitch and head yaw is dotted with the unit vector to the
            // victim's box center. Below -0.15, about 99 degrees off, the victim is behind; a side
            // view at dot 0 still passes. A near-zero vector skips this test, and failing the
            // canSee check also skips the maid.
            if ((toward.method_1027() > 1.0E-4 && class_243.method_1030(maid.method_36455(), maid.field_6241)
                .method_1026(toward.method_1029()) < -0.15) || !maid.method_6057(victim)) {
                continue;
            }
            if (peaceful) requestFear(maid, killer, "WITNESSED_DEATH", victim.method_19538());
            if (impressive) MaidAnimationData.requestEventExpression(maid,
                "chijing", "HIGH_HEALTH_KILL");
        }
    }

    /**
     * Runs over every dimension, since a player's aims, advancement records and queued fears may
     * sit in any State. It removes all fears the player queued, whatever their reason.
     */
    private static void forgetPlayer(UUID player) {
        for (State state : LEVELS.values()) {
            clearAim(state, player);
            state.advancements.remove(player);
            state.pending.values().removeIf(p -> p.owner().equals(player));
        }
    }

    @SubscribeEvent
    public static void tracking(PlayerEvent.StartTracking event) {
        if (!(event.getEntity() instanceof class_3222 player) || !(event.getTarget() instanceof EntityMaid maid)
                || !maid.method_5805() || maid.method_31481()) return;
        String action = MaidAnimationData.activeAction(maid);
        if (!isReaction(action) && !"thunder_curl_sleep".equals(action)) return;
        int duration = CLAP.equals(action) ? CLAP_TICKS
                : TERRIFIED.equals(action) ? TERRIFIED_TICKS : Integer.MAX_VALUE;
        PacketDistributor.sendToPlayer(player, new AmbientBodySnapshotPacket(maid.method_5628(),
                maid.method_5667(), maid.method_37908().method_27983().method_29177(), action,
                MaidAnimationData.activeStart(maid), duration,
                MaidAnimationData.activePriority(maid)));
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        forgetPlayer(event.getEntity().method_5667());
    }

    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        forgetPlayer(event.getEntity().method_5667());
    }

    @SubscribeEvent
    public static void leave(EntityLeaveLevelEvent event) {
        if (event.getLevel().method_8608()) return;
        State state = LEVELS.get(event.getLevel().method_27983());
        if (state == null) return;
        if (event.getEntity() instanceof EntityMaid maid) {
            state.pending.remove(maid.method_5667());
            state.aims.values().removeIf(aim -> maid.method_5667().equals(aim.target));
        } else if (event.getEntity() instanceof class_3222 player)
            forgetPlayer(player.method_5667());
    }

    @SubscribeEvent
    public static void unload(LevelEvent.Unload event) {
        if (event.getLevel() instanceof class_3218 level) LEVELS.remove(level.method_27983());
    }

    @SubscribeEvent
    public static void stopping(ServerStoppingEvent event) {
        LEVELS.clear();
    }
}
