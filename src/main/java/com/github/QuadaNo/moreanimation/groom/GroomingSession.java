/*
 * Runs the server-side grooming state machine. It moves a maid into a fixed lying pose in front of
 * a player seated on a cushion chair, and mirrors the session to clients through GroomingPacket
 * broadcasts. Sessions live in SERVER keyed by maid UUID. toggle or startGroomingSession create a
 * phase-0 session; tick then advances it through phase 1 to phase 2 once the client reports ready
 * and the maid is on the ground. finish removes the session and restores gravity, position and
 * animation. beginWaiting creates a separate parked WAITING state for auto requests. Client input
 * (tool choice, brush strokes, contact, tail drags, rotation) arrives through input, parts and
 * contact, filtered by session id, revision and sequence numbers. Event handlers end sessions on
 * damage, attack, leaving, logout and server stop, and restore persisted gravity when a maid
 * rejoins.
 */
package com.github.QuadaNo.moreanimation.groom;

import com.github.QuadaNo.moreanimation.compat.animation.InteractionAnimationGuard;
import com.github.QuadaNo.moreanimation.compat.animation.MaidAnimationData;
import com.github.QuadaNo.moreanimation.compat.event.BrokenLegEvent;
import com.github.QuadaNo.moreanimation.compat.event.FaceInteractionEvent;
import com.github.QuadaNo.moreanimation.compat.event.HugAnimationEvent;
import com.github.QuadaNo.moreanimation.compat.event.MaidInteractionEvent;
import com.github.QuadaNo.moreanimation.compat.event.StandingHandEvent;
import com.github.QuadaNo.moreanimation.compat.event.TailDragInteractionEvent;
import com.github.QuadaNo.moreanimation.compat.network.GroomingBrushPacket;
import com.github.QuadaNo.moreanimation.compat.network.GroomingContactPacket;
import com.github.QuadaNo.moreanimation.compat.network.GroomingInput;
import com.github.QuadaNo.moreanimation.compat.network.GroomingPacket;
import com.github.QuadaNo.moreanimation.compat.network.GroomingPartsPacket;
import com.github.QuadaNo.moreanimation.compat.network.GroomingTailPacket;
import com.github.QuadaNo.moreanimation.core.ModDamageTypes;
import com.github.QuadaNo.moreanimation.core.ModItems;
import com.github.QuadaNo.moreanimation.facecake.FaceCakeServer;
import com.github.QuadaNo.moreanimation.platform.PacketDistributor;
import com.github.QuadaNo.moreanimation.platform.PersistentData;
import com.github.QuadaNo.moreanimation.platform.ServerLifecycleHooks;
import com.github.QuadaNo.moreanimation.platform.event.AttackEntityEvent;
import com.github.QuadaNo.moreanimation.platform.event.EntityEvent;
import com.github.QuadaNo.moreanimation.platform.event.EntityJoinLevelEvent;
import com.github.QuadaNo.moreanimation.platform.event.EntityLeaveLevelEvent;
import com.github.QuadaNo.moreanimation.platform.event.EventPriority;
import com.github.QuadaNo.moreanimation.platform.event.LivingIncomingDamageEvent;
import com.github.QuadaNo.moreanimation.platform.event.PlayerEvent;
import com.github.QuadaNo.moreanimation.platform.event.ServerStoppingEvent;
import com.github.QuadaNo.moreanimation.platform.event.ServerTickEvent;
import com.github.QuadaNo.moreanimation.platform.event.SubscribeEvent;
import com.github.tartaricacid.touhoulittlemaid.entity.item.EntityChair;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1313;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3481;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_4048;
import net.minecraft.class_4140;
import net.minecraft.class_5321;
import net.minecraft.server.MinecraftServer;

/** Authoritative grooming-session state machine. */
public final class GroomingSession {
    /**
     * MANUAL comes from toggle. AUTO_REQUEST only succeeds when the maid already holds a WAITING
     * session, which startGroomingSession ends before creating the new one.
     */
    public enum TriggerReason {
        MANUAL,
        AUTO_REQUEST
    }

    /**
     * Mutable per-maid state. Everything after construction is changed only by the static handlers
     * below, on the server thread, through SERVER lookups.
     */
    private static final class Session {
        /**
         * Sent to clients in every packet. input, brushSession and rotate compare it with the
         * packet's session id, so packets left over from an earlier session are dropped.
         */
        final UUID id = UUID.randomUUID();
        final UUID player;
        final UUID maid;
        final UUID chair;
        final class_5321<class_1937> dimension;
        /**
         * Snapshot of the chair position. tick and brushSession end or reject the session once the
         * chair is more than 0.1 blocks away from it (squared distance above 0.01).
         */
        final class_243 chairPosition;
        /**
         * Maid position when the session was created. finish uses it as the last fallback centre
         * for the exit search.
         */
        final class_243 entry;
        /**
         * Point FORWARD (0.9) blocks ahead of the player along the starting yaw, at chair height.
         * rotatedGoal orbits the maid's goal around this point. For yaw 0, sin is 0 and cos is 1,
         * so anchor = (playerX, chairY, playerZ + 0.9).
         */
        final class_243 anchor;
        /**
         * Starts as the player's yaw. beginWaiting replaces it with facing - 90, and afterControls
         * turns the maid to yaw + 90 + rotation.
         */
        float yaw;
        final String model;
        /**
         * The maid's method_5740 value at creation. finish passes it back to method_5875, and it
         * is also written under RECOVERY so join can restore it if the maid was unloaded when the
         * session ended.
         */
        final boolean gravity;
        /**
         * Tick of creation. It is compared against VALIDATION_TICKS and MAX_TICKS in tick and sent
         * to clients.
         */
        long start;
        /**
         * Tick of the owner's latest input. tick ends the session after 200 silent ticks. The
         * brush and tail handlers also use it as the current tick when limiting the rate of
         * actions.
         */
        long heartbeat;
        /**
         * Heartbeat tick of the last accepted brush packet. A second brush packet with the same
         * heartbeat is ignored. The starting value of -1 lets the first one through.
         */
        long lastBrush = -1L;
        /**
         * 0 approaching, 1 only briefly while tick places the maid, 2 posed and interactive,
         * WAITING (4) parked. finish broadcasts -1 in its final packet without storing it here.
         */
        int phase;
        /**
         * Incremented by invalidateTools. Inputs and brush packets carrying another revision are
         * ignored, so a client must catch up after each rotation.
         */
        int revision;
        /**
         * Last accepted client sequence, shared by tool selection, brush, tail and rotation
         * inputs. It starts at -1 so a first sequence of 0 is accepted.
         */
        int sequence = -1;
        /**
         * Degrees added to yaw, kept in [0, 360) by rotate's range check and flip's modulo.
         */
        float rotation;
        boolean rotationBlocked;
        /**
         * Starts far in the past so the 2-tick rotation throttle in rotateTo never blocks the
         * first rotation.
         */
        long lastRotation = -100L;
        long lastTail = -1L;
        /**
         * Tail poses keyed by part index. tail() caps the map at 32 entries, and invalidateTools
         * empties it.
         */
        final Map<Integer, GroomingTailPose> tails = new HashMap<>();
        /**
         * ready is set by kind 2 input and gates phase 0 in tick. brushSelected follows kind 10
         * input with part 1.
         */
        boolean ready, brushSelected;
        final GroomingBrushState brush = new GroomingBrushState();
        /**
         * Empty until one GroomingPartsPacket is accepted, after which parts() refuses further
         * packets. invalidateTools resets it, so the client has to resend after a rotation.
         */
        Map<Integer, GroomingPartsPacket.Part> parts = Map.of();
        /**
         * Non-null only during the method_5643 call in contact. hit compares against it so the
         * session's own brush damage does not cancel the session.
         */
        class_1282 brushDamage;
        /**
         * exit is a validated standing spot for leaving the pose. goal is where the maid must
         * stay; tick ends the session if she drifts more than 0.3 blocks from it (squared 0.09).
         */
        class_243 exit, goal;

        /**
         * goal is the anchor shifted RIGHT (0.4) sideways. For yaw 0 that is (playerX - 0.4,
         * chairY, playerZ + 0.9), which equals rotatedGoal(anchor, 0, 0, y), so rotation 0 matches
         * the starting goal.
         */
        Session(class_3222 player, EntityMaid maid, EntityChair chair) {
            this.player = player.method_5667();
            this.maid = maid.method_5667();
            this.chair = chair.method_5667();
            dimension = player.method_37908().method_27983();
            chairPosition = chair.method_19538();
            entry = maid.method_19538();
            yaw = player.field_6283;
            model = GroomingSession.model(maid);
            gravity = maid.method_5740();
            // start and heartbeat begin equal, so the 200-tick silence timeout counts from
            // creation.
            start = heartbeat = player.method_37908().method_8510();
            double radians = Math.toRadians(yaw);
            anchor = new class_243(
                    player.method_23317() - Math.sin(radians) * FORWARD,
                    chair.method_23318(), player.method_23321() + Math.cos(radians) * FORWARD);
            goal = new class_243(
                    player.method_23317() - Math.sin(radians) * FORWARD
                            - Math.cos(radians) * RIGHT,
                    chair.method_23318(),
                    player.method_23321() + Math.cos(radians) * FORWARD
                            - Math.sin(radians) * RIGHT);
        }

    }

    /**
     * Animation id requested through requestBody and checked with activeAction. tick ends a posed
     * session once a different action replaces it.
     */
    public static final String ACTION = "moresleep5";
    /**
     * Key in the maid's persistent data holding the original gravity value while she is posed.
     */
    public static final String RECOVERY = "moreanimation_groom_recovery";
    /**
     * SEARCH inflates the player's box when looking for maids. FORWARD and RIGHT shape anchor and
     * goal. SUPPORT lifts the goal slightly above the chair's mounted height.
     */
    public static final double SEARCH = 6.0, FORWARD = 0.9, RIGHT = 0.4, SUPPORT = 0.05;
    /**
     * Posed hitbox size. box checks and the size event use it: a 1.55-wide box extends 0.775
     * either side of its centre.
     */
    public static final float WIDTH = 1.55f, HEIGHT = .5f;
    public static final int WAITING = 4;
    /**
     * At 20 ticks per second, VALIDATION_TICKS gives the approach 3 seconds and MAX_TICKS ends any
     * session after 10 minutes. PRIORITY is passed to requestBody.
     */
    public static final int VALIDATION_TICKS = 60, MAX_TICKS = 12000, PRIORITY = 90;
    /**
     * Client-side mirror keyed by maid UUID. controls and posed read it when the maid's level is
     * the client one.
     */
    public static final Map<UUID, GroomingPacket> CLIENT = new HashMap<>();
    private static final Map<UUID, Session> SERVER = new HashMap<>();
    /**
     * Last toggle tick per player, used for debouncing. logout removes the entry and stop clears
     * the map.
     */
    private static final Map<UUID, Long> REQUESTS = new HashMap<>();

    /**
     * Identity string for the maid's current model, e.g. "tlm:" plus the model id. tick and
     * brushSession end or refuse the session when it no longer matches the stored value.
     */
    public static String model(EntityMaid maid) {
        return maid.isYsmModel() ? "ysm:" + maid.getYsmModelId() + "#" + maid.getYsmModelTexture()
                : "tlm:" + maid.getModelId();
    }

    /**
     * The level flag picks the source. On the client, only the CLIENT mirror counts. On the
     * server, a stored session or an AutoGroomRequest claim counts.
     */
    public static boolean controls(EntityMaid maid) {
        return maid.method_37908().field_9236 ? CLIENT.containsKey(maid.method_5667())
                : SERVER.containsKey(maid.method_5667()) || AutoGroomRequest.controls(maid);
    }

    /**
     * True for phase 1, 2 and WAITING (4), because all are >= 1. Only phase 0 and a missing
     * session give false.
     */
    public static boolean posed(EntityMaid maid) {
        GroomingPacket client = CLIENT.get(maid.method_5667());
        Session session = SERVER.get(maid.method_5667());
        return maid.method_37908().field_9236 ? client != null && client.phase() >= 1
                : session != null && session.phase >= 1;
    }

    /**
     * WAITING sessions are excluded, so a parked auto request does not block the same player from
     * other interactions.
     */
    public static boolean playerBusy(UUID id) {
        return SERVER.values().stream().anyMatch(session -> session.player.equals(id) && session.phase != WAITING);
    }

    /**
     * Shows the translation key message.moreanimation.groom.<key> to the player, with true passed
     * as method_7353's second argument.
     */
    private static void hint(class_3222 player, String key) {
        player.method_7353(class_2561.method_43471("message.moreanimation.groom." + key), true);
    }

    /**
     * All of these must hold for a session to start, and tick rechecks them on every tick, ending
     * the session on any failure. The player must be the maid's owner (method_6139 equals the
     * player's UUID) and in the same level, and the maid must not be held by any other interaction
     * system listed here.
     */
    static boolean safe(class_3222 player, EntityMaid maid) {
        return player.method_5805() && !player.method_7325() && maid.method_5805()
                && player.method_37908() == maid.method_37908()
                && player.method_5667().equals(maid.method_6139()) && !maid.method_6113()
                && !maid.method_24345() && !maid.isMaidInSittingPose() && !maid.method_5765()
                && !maid.method_5987() && maid.method_5968() == null
                && !maid.method_18868().method_18896(class_4140.field_22355)
                && !BrokenLegEvent.isMovementSlowed(maid)
                && !MaidAnimationData.isFaceInteractionActive(maid)
                && !MaidAnimationData.isTailInteractionActive(maid)
                && !StandingHandEvent.controls(maid)
                && !MaidInteractionEvent.isMaidPairParticipant(maid)
                && !HugAnimationEvent.isHandHoldConflict(maid)
                && !MaidAnimationData.shouldForceFox(maid) && !maid.method_5816();
    }

    /**
     * Debounce writes the new tick before comparing, so steady spamming keeps extending the block.
     * Presses at ticks 100, 105 and 112 accept only the first: 5 < 10, then 7 < 10 measured from
     * 105. A second press while a non-waiting session exists ends that session instead of starting
     * one.
     */
    public static void toggle(class_3222 player) {
        long now = player.method_37908().method_8510();
        Long old = REQUESTS.put(player.method_5667(), now);
        if (old != null && now - old < 10L) return;
        // Iterates over a copy because finish removes the entry from SERVER.
        for (Session session : new ArrayList<>(SERVER.values()))
            if (session.player.equals(player.method_5667()) && session.phase != WAITING) {
                finish(player.field_13995, session);
                return;
            }
        if (!(player.method_5854() instanceof EntityChair chair)
                || !chair.getModelId().equals("touhou_little_maid:cushion")) {
            hint(player, "chair");
            return;
        }
        if (FaceInteractionEvent.playerBusy(player.method_5667())
                || TailDragInteractionEvent.playerBusy(player.method_5667())
                || StandingHandEvent.playerBusy(player.method_5667()) || chairBusy(chair.method_5667())) {
            hint(player, "busy");
            return;
        }
        // The box is grown by SEARCH, and the squared-distance test (<= 36) then keeps only maids
        // within a 6-block sphere inside it.
        List<EntityMaid> nearby = player.method_37908().method_8390(EntityMaid.class,
                player.method_5829().method_1014(SEARCH), maid -> safe(player, maid)
                        && !controls(maid) && player.method_5858(maid) <= 36.0
                        && !MaidInteractionEvent.isMovementControlled(maid)
                        && MaidAnimationData.activePriority(maid) < 50);
        // Nearest first, so the closest eligible maid is chosen.
        nearby.sort(Comparator.comparingDouble(player::method_5858));
        if (nearby.isEmpty()) {
            hint(player, "no_maid");
            return;
        }
        startGroomingSession(player, nearby.get(0), chair, TriggerReason.MANUAL);
    }

    public static boolean chairBusy(UUID id) {
        return SERVER.values().stream().anyMatch(session -> session.chair.equals(id) && session.phase != WAITING);
    }

    public static boolean waiting(EntityMaid maid) {
        Session session = SERVER.get(maid.method_5667());
        return session != null && session.phase == WAITING;
    }

    static boolean waitReady(EntityMaid maid) {
        Session session = SERVER.get(maid.method_5667());
        return session != null && session.phase == WAITING && session.ready;
    }

    /**
     * Ends only phase 0 and 1 sessions, leaving posed and waiting ones alone.
     */
    static void cancelPreparing(EntityMaid maid) {
        Session session = SERVER.get(maid.method_5667());
        if (session != null && session.phase < 2) finish(maid.method_5682(), session);
    }

    static void cancelWaiting(EntityMaid maid) {
        Session session = SERVER.get(maid.method_5667());
        if (session != null && session.phase == WAITING) finish(maid.method_5682(), session);
    }

    /**
     * Repeats toggle's checks because auto requests call this directly. The exit search runs
     * before the guard is acquired, so a missing exit leaves nothing locked. On success the maid's
     * animation and movement memories are cleared and clients receive phase 0.
     */
    public static boolean startGroomingSession(class_3222 player, EntityMaid maid, EntityChair chair,
            TriggerReason reason) {
        if (player.method_5854() != chair || !chair.getModelId().equals("touhou_little_maid:cushion")
                || !safe(player, maid) || player.method_5858(maid) > 36.0
                || playerBusy(player.method_5667()) || chairBusy(chair.method_5667())
                || FaceInteractionEvent.playerBusy(player.method_5667())
                || TailDragInteractionEvent.playerBusy(player.method_5667())
                || StandingHandEvent.playerBusy(player.method_5667())) return false;
        if (reason == TriggerReason.AUTO_REQUEST) {
            if (!waiting(maid)) return false;
            // finish removes the WAITING session, so the new session can take the maid's slot in
            // SERVER and acquire the guard itself.
            cancelWaiting(maid);
        } else if (controls(maid) || MaidAnimationData.activePriority(maid) >= 50) return false;
        Session session = new Session(player, maid, chair);
        // A standing spot must exist near the maid's current position, or the session never
        // starts.
        session.exit = findExit(maid, session.entry);
        if (session.exit == null) {
            hint(player, "space");
            return false;
        }
        if (!InteractionAnimationGuard.acquire(maid, InteractionAnimationGuard.Kind.GROOMING)) {
            hint(player, "busy");
            return false;
        }
        SERVER.put(maid.method_5667(), session);
        MaidAnimationData.stop(maid);
        clear(maid);
        sync(session);
        hint(player, "approach");
        return true;
    }

    /**
     * Places the maid straight into the pose at target with phase WAITING, without the chair
     * checks used for a normal start. The target box and the swept box from the maid's position to
     * it must both be free of collisions.
     */
    static boolean beginWaiting(class_3222 player, EntityMaid maid, EntityChair chair,
            class_243 target, float facing) {
        if (!safe(player, maid) || !empty(maid, box(target, WIDTH, HEIGHT))
                || !empty(maid, maid.method_5829().method_18804(target.method_1020(maid.method_19538()))))
            return false;
        Session session = new Session(player, maid, chair);
        session.exit = findExit(maid, target);
        if (session.exit == null) return false;
        session.phase = WAITING;
        // afterControls faces yaw + 90 + rotation. With rotation 0, facing - 90 + 90 turns the
        // maid back to exactly facing.
        session.yaw = facing - 90;
        session.goal = target;
        SERVER.put(maid.method_5667(), session);
        // Gravity is persisted before method_5875 changes it, so join can restore it after an
        // unload.
        PersistentData.get(maid).method_10556(RECOVERY, session.gravity);
        maid.method_5875(true);
        maid.method_18382();
        clear(maid);
        maid.method_5784(class_1313.field_6308, target.method_1020(maid.method_19538()));
        // A move that stops more than 0.1 blocks short (squared 0.01) means something blocked the
        // path, so the session ends.
        if (maid.method_19538().method_1025(target) > 1.0E-2) {
            finish(player.field_13995, session);
            return false;
        }
        sync(session);
        if (!MaidAnimationData.requestBody(maid, ACTION, 1880, PRIORITY, false)) {
            finish(player.field_13995, session);
            return false;
        }
        // The session is now stored with phase WAITING, so afterControls applies the frozen pose
        // instead of returning early.
        afterControls(maid);
        return true;
    }

    /**
     * Scans every inventory slot; a null player has no tool.
     */
    public static boolean hasTool(class_1657 player, class_1792 item) {
        if (player == null) return false;
        class_1661 inventory = player.method_31548();
        for (int i = 0; i < inventory.method_5439(); i++)
            if (inventory.method_5438(i).method_31574(item)) return true;
        return false;
    }

    public static boolean hasBrush(class_3222 player) {
        return hasTool(player, ModItems.GROOMING_BRUSH.get());
    }

    /**
     * Dispatches on kind: 0 toggle, 1 and 4 cancel, 2 ready, 3 brush, 6 flip, 7-9 tail, 10 tool
     * choice, 11-12 rotation. Any other kind only refreshes the heartbeat.
     */
    public static void input(class_3222 player, GroomingInput input) {
        if (input.kind() == 0) {
            toggle(player);
            return;
        }
        // Matches both owner and session id, so a player cannot steer another player's session.
        Session session = SERVER.values().stream().filter(
                value -> value.player.equals(player.method_5667()) && value.id.equals(input.session()))
                .findFirst().orElse(null);
        if (session == null) return;
        if (input.kind() == 1 || input.kind() == 4) {
            if (input.kind() == 4) hint(player, "model");
            // A WAITING session is cancelled through AutoGroomRequest rather than finish directly.
            if (session.phase == WAITING) AutoGroomRequest.cancel(player.method_51469(), session.maid);
            else finish(player.field_13995, session);
            return;
        }
        // Refreshed before the revision check, so packets carrying an outdated revision still keep
        // the session alive.
        session.heartbeat = player.method_37908().method_8510();
        if (input.revision() != session.revision) return;
        if (session.phase == WAITING) {
            if (input.kind() == 2) session.ready = true;
            return;
        }
        if (input.kind() == 11 || input.kind() == 12) {
            rotate(player, session, input);
            return;
        }
        if (input.kind() == 10) {
            // Only parts 0 and 1 are valid choices, and only newer sequences change the selection.
            // Deselecting the brush pauses brush progress.
            if (input.sequence() > session.sequence && (input.part() == 0 || input.part() == 1)) {
                session.sequence = input.sequence();
                session.brushSelected = input.part() == 1;
                if (!session.brushSelected) session.brush.pause();
            }
            return;
        }
        if (input.kind() == 6) {
            flip(player, session);
            return;
        }
        if (input.kind() >= 7 && input.kind() <= 9) {
            tail(player, session, input);
            return;
        }
        if (input.kind() == 2) {
            session.ready = true;
            return;
        }
        if (input.kind() != 3) return;
        // A stroke is relayed only for the phase-2 session that passes brushSession, with the
        // brush selected and held, a part known from the parts packet, a newer sequence, and no
        // earlier stroke in the same heartbeat tick.
        Session active = brushSession(player, input.session(), input.revision());
        if (active != session || !session.brushSelected || !session.parts.containsKey(input.part())
                || !hasBrush(player)
                || input.sequence() <= session.sequence
                || session.lastBrush == session.heartbeat) return;
        // The direction must be finite and at most about unit length; 1.01 tolerates rounding. For
        // (0.6, 0.8, 0.05) the squared length is 1.0025, which passes. A NaN or infinite component
        // makes the sum non-finite.
        if (input.part() < 0 || input.part() > (1 << 10) - 1 || !Float.isFinite(
                input.x() + input.y() + input.z())
                        || input.x() * input.x() + input.y() * input.y()
                                + input.z() * input.z() > 1.01) return;
        session.sequence = input.sequence();
        session.lastBrush = session.heartbeat;
        // The only server state changed is sequence and lastBrush; the stroke itself is just
        // rebroadcast to everyone in the session's dimension.
        PacketDistributor.sendToPlayersInDimension(presentLevel(session),
                new GroomingBrushPacket(session.id, session.maid, session.revision, input.part(),
                        input.x(), input.y(), input.z()));
    }

    /**
     * Returns the session matching owner, id and revision in phase 2, but only while the live
     * world still agrees: same dimension, safe maid within 7 blocks (squared 49), unchanged model,
     * and the player still riding the unmoved cushion chair. Otherwise it returns null.
     */
    private static Session brushSession(class_3222 player, UUID id, int revision) {
        for (Session session : SERVER.values())
            if (!session.player.equals(player.method_5667()) || !session.id.equals(id)
                    || session.revision != revision || session.phase != 2) continue;
            else if (!player.method_37908().method_27983().equals(session.dimension)
                    || !(player.method_51469().method_14190(session.maid) instanceof EntityMaid maid)
                    || !safe(player, maid) || maid.method_5858(player) > 49.0
                    || !model(maid).equals(session.model)
                    || !(player.method_5854() instanceof EntityChair chair)
                            || !chair.method_5667().equals(session.chair)
                            || !chair.getModelId().equals("touhou_little_maid:cushion")
                            || chair.method_19538().method_1025(session.chairPosition) > 1.0E-2)
                return null;
            else return session;
        return null;
    }

    /**
     * Accepted once per revision. A single invalid entry rejects the whole packet and leaves parts
     * empty. Kind 1 parts name a tail in 0..1023, and every part naming the same tail must share
     * one id. Kinds 2 and 3 must carry tail -1, and at most 32 distinct tails are allowed.
     */
    public static void parts(class_3222 player, GroomingPartsPacket packet) {
        Session session = brushSession(player, packet.session(), packet.revision());
        if (session == null || !session.parts.isEmpty() || packet.parts().isEmpty()
                || packet.parts().size() > 1024) return;
        Map<Integer, GroomingPartsPacket.Part> parts = new HashMap<>();
        Set<Integer> tails = new HashSet<>();
        Map<Integer, String> ids = new HashMap<>();
        for (GroomingPartsPacket.Part part : packet.parts())
            if (part.index() < 0 || part.index() > 1023
                    || part.kind() < 1 || part.kind() > 3 || part.id().isEmpty()
                    || part.id().length() > 128
                    || parts.put(part.index(), part) != null) return;
            else if (part.kind() == 1) {
                if (part.tail() < 0 || part.tail() > 1023) return;
                tails.add(part.tail());
                String old = ids.putIfAbsent(part.tail(), part.id());
                if (old != null && !old.equals(part.id())) return;
            } else if (part.tail() != -1) return;
        if (tails.size() > 32) return;
        // Stored as an immutable copy.
        session.parts = Map.copyOf(parts);
    }

    /**
     * Brush contact flow: reject stale packets, pause on release, allow one active sample per
     * tick, validate part and coordinates, require line of sight, then sample the grain along tail
     * parts.
     */
    public static void contact(class_3222 player, GroomingContactPacket packet) {
        Session session = brushSession(player, packet.session(), packet.revision());
        if (session == null) return;
        GroomingBrushState brush = session.brush;
        long now = player.method_37908().method_8510();
        // The sequence advances before the later checks, so a rejected packet still cannot be
        // replayed.
        if (packet.sequence() <= brush.sequence || packet.stroke() < brush.stroke) return;
        brush.sequence = packet.sequence();
        if (!packet.active()) {
            brush.pause();
            brush.stroke = packet.stroke();
            return;
        }
        // lastInput is set before validation, so an invalid packet still uses up that tick's slot.
        if (now == brush.lastInput) return;
        brush.lastInput = now;
        GroomingPartsPacket.Part part = session.parts.get(packet.part());
        // Kind 3 parts cannot be brushed, the packet's tail must match the part's tail, and from
        // and to must lie in [-1, 1].
        if (!session.brushSelected || !hasBrush(player) || part == null
                || part.kind() == 3 || part.tail() != packet.tail()
                || !Float.isFinite(packet.x()) || !Float.isFinite(packet.y())
                || !Float.isFinite(packet.z()) || !Float.isFinite(packet.from())
                || !Float.isFinite(packet.to()) || packet.from() < -1 || packet.from() > 1
                || packet.to() < -1 || packet.to() > 1) {
            brush.pause();
            return;
        }
        if (!(player.method_51469().method_14190(session.maid) instanceof EntityMaid maid)) return;
        class_243 relative = new class_243(packet.x(), packet.y(), packet.z());
        // The contact point must be within 6 blocks of the maid (squared 36).
        if (relative.method_1027() > 36.0) {
            brush.pause();
            return;
        }
        class_243 point = maid.method_19538().method_1019(relative);
        // The ray starts 0.2 above the player's eye position.
        class_243 eye = player.method_33571().method_1031(0.0, 0.2, 0.0);
        class_3965 wall = player.method_37908().method_17742(new class_3959(eye, point,
                class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348, player));
        // A ray result other than field_1333 whose hit is nearer than the contact point means a
        // block lies in between. The 0.002 margin on squared distances tolerates a hit right at
        // the point.
        if (wall.method_17783() != class_239.class_240.field_1333
                && wall.method_17784().method_1025(eye) + .002 < point.method_1025(eye)) {
            brush.pause();
            return;
        }
        // A new stroke or a different tail starts grain sampling afresh, so samples from separate
        // strokes never mix.
        if (packet.stroke() != brush.stroke || packet.tail() != brush.tail) brush.grain.reset();
        brush.stroke = packet.stroke();
        brush.part = packet.part();
        brush.tail = packet.tail();
        brush.contact = packet.moving();
        brush.contactAt = now;
        // Stationary contact is recorded without sampling.
        if (!packet.moving()) return;
        // Only tail parts (kind 1) with both positions non-negative are sampled; anything else
        // resets the grain.
        if (part.kind() != 1 || packet.from() < 0 || packet.to() < 0) {
            brush.grain.reset();
            return;
        }
        // The sampled value is the signed distance moved along the tail, e.g. from 0.2 to 0.5
        // gives +0.3.
        BrushGrain.Direction direction = brush.grain.sample(packet.to() - packet.from());
        if (direction == BrushGrain.Direction.WITH_GRAIN && now - brush.lastComfort >= GroomingBrushState.COMFORT_COOLDOWN) {
            brush.lastComfort = now;
            // The key suffix is 1 to 6: method_43048(6) plus 1.
            maid.getChatBubbleManager().addTextChatBubble(
                    "bubble.moreanimation.groom.with_grain." + (1 + maid.method_59922().method_43048(6)));
        } else if (direction == BrushGrain.Direction.AGAINST_GRAIN && now - brush.lastReverse >= GroomingBrushState.REVERSE_COOLDOWN) {
            brush.lastReverse = now;
            // Each against-grain sample past REVERSE_COOLDOWN deals 1 damage. brushDamage is set
            // during the call so hit skips this damage, and finally clears it even if the call
            // throws.
            class_1282 source = ModDamageTypes.playing(maid.method_37908());
            session.brushDamage = source;
            boolean damaged;
            try {
                damaged = maid.method_5643(source, 1);
            } finally {
                session.brushDamage = null;
            }
            if (damaged) maid.getChatBubbleManager().addTextChatBubble(
                    "bubble.moreanimation.groom.against_grain." + (1 + maid.method_59922().method_43048(6)));
            // If the damage killed the maid, the session ends here.
            if (!maid.method_5805()) finish(player.field_13995, session);
        }
    }

    /**
     * Needs phase 2, a newer sequence and a part index in 0..1023. Kind 7 drags, limited to one
     * per heartbeat tick, and is the only kind that can add a tail, up to 32. Kind 8 releases to a
     * point and kind 9 toggles. Offsets must be finite with squared length at most 3.
     */
    private static void tail(class_3222 player, Session session, GroomingInput input) {
        if (session.phase != 2 || input.sequence() <= session.sequence
                || input.part() < 0 || input.part() > 1023) return;
        // Any tail input pauses brushing, even one rejected by the checks that follow.
        session.brush.pause();
        if (!(player.method_51469().method_14190(session.maid) instanceof EntityMaid maid)
                || !safe(player, maid)) return;
        if (!Float.isFinite(input.x()) || !Float.isFinite(input.y())
                || !Float.isFinite(input.z()) || input.x() * input.x()
                + input.y() * input.y() + input.z() * input.z() > 3) return;
        if (input.kind() == 7 && session.lastTail == session.heartbeat) return;
        if (!session.tails.containsKey(input.part())
                && (input.kind() != 7 || session.tails.size() >= 32)) return;
        // The sequence is consumed only after all checks have passed.
        session.sequence = input.sequence();
        GroomingTailPose pose = session.tails.computeIfAbsent(input.part(), ignored -> new GroomingTailPose());
        if (input.kind() == 7) {
            // Dragging one tail releases every other tail, so only one is held at a time.
            for (GroomingTailPose other : session.tails.values())
                if (other != pose) other.release(session.heartbeat);
            pose.drag(input.x(), input.y(), input.z(), session.heartbeat);
            session.lastTail = session.heartbeat;
        } else if (input.kind() == 8) {
            pose.releaseTo(input.x(), input.y(), input.z(), session.heartbeat);
        } else pose.toggle(session.heartbeat);
        tailSync(session, input.part(), pose);
    }

    private static GroomingTailPacket tailPacket(Session session, int id, GroomingTailPose pose) {
        return new GroomingTailPacket(session.id, session.maid, session.revision, id,
                pose.fixed, pose.snapshot());
    }

    private static void tailSync(Session session, int id, GroomingTailPose pose) {
        PacketDistributor.sendToPlayersInDimension(presentLevel(session),
                tailPacket(session, id, pose));
    }

    /**
     * Bumping revision makes clients drop in-flight tool packets. Tail poses, brush progress and
     * the parts map are discarded and must be rebuilt under the new revision.
     */
    private static void invalidateTools(Session session) {
        session.revision++;
        session.tails.clear();
        session.brush.pause();
        session.parts = Map.of();
    }

    private static void flip(class_3222 player, Session session) {
        // Example: rotation 270 becomes 450 % 360 = 90.
        rotateTo(player, session, (session.rotation + 180) % 360);
    }

    /**
     * Kind 11 only resets tools and clears the blocked flag without moving. Kind 12 rotates to x
     * degrees, which must be finite and in [0, 360).
     */
    private static void rotate(class_3222 player, Session session, GroomingInput input) {
        if (brushSession(player, session.id, session.revision) != session || input.sequence() <= session.sequence)
            return;
        session.sequence = input.sequence();
        if (input.kind() == 11) {
            invalidateTools(session);
            session.rotationBlocked = false;
            sync(session);
            return;
        }
        if (!Float.isFinite(input.x()) || input.x() < 0 || input.x() >= 360) return;
        rotateTo(player, session, input.x());
    }

    /**
     * Returns the point RIGHT blocks from anchor at angle yaw + rotation, with the given height.
     * For yaw 0 and rotation 90, a is 90 degrees, so the offset is (-0 * 0.4, 0, -1 * 0.4) and the
     * goal sits 0.4 behind the anchor on z.
     */
    static class_243 rotatedGoal(class_243 anchor, float yaw, float rotation, double y) {
        double a = Math.toRadians(yaw + rotation);
        class_243 offset = new class_243(-Math.cos(a) * RIGHT, 0, -Math.sin(a) * RIGHT);
        return new class_243(anchor.field_1352 + offset.field_1352, y, anchor.field_1350 + offset.field_1350);
    }

    /**
     * Throttled to one rotation per 2 ticks. A throttled or invalid request just resyncs so the
     * client snaps back. Tools are invalidated before the space check, so even a blocked rotation
     * bumps the revision.
     */
    private static void rotateTo(class_3222 player, Session session, float angle) {
        long now = player.method_37908().method_8510();
        if (brushSession(player, session.id, session.revision) != session
                || now - session.lastRotation < 2) {
            sync(session);
            return;
        }
        if (!(player.method_51469().method_14190(session.maid) instanceof EntityMaid maid)
                || !safe(player, maid) || !(player.method_5854() != null
                        && player.method_5854().method_5667().equals(session.chair)))
            return;
        session.lastRotation = now;
        invalidateTools(session);
        session.rotationBlocked = false;
        class_243 target = rotatedGoal(session.anchor, session.yaw, angle, session.goal.field_1351);
        class_243 delta = target.method_1020(maid.method_19538());
        float sweep = class_3532.method_15393(angle - session.rotation);
        // Example: a sweep of 95 degrees gives ceil(9.5) = 10 steps of 9.5 degrees; a sweep of 0
        // still gives 1 step.
        int steps = Math.max(1, (int) Math.ceil(Math.abs(sweep) / 10));
        // The end position is tested with the maid's current box translated by delta, and it must
        // also have a reachable exit.
        boolean safe = rotationSpace(maid, maid.method_5829().method_18804(delta))
                && findExit(maid, target) != null;
        // Check every intermediate pose along the sweep in steps of at most 10 degrees.
        for (int i = 1; i <= steps && safe; i++)
            safe = rotationSpace(maid, box(rotatedGoal(session.anchor, session.yaw,
                    session.rotation + sweep * i / steps, session.goal.field_1351),
                    WIDTH, HEIGHT));
        if (!safe) {
            session.rotationBlocked = true;
            hint(player, "rotation_blocked");
            sync(session);
            return;
        }
        maid.method_5784(class_1313.field_6308, delta);
        // Ending more than about 0.03 blocks off target (squared 0.001) means the move was
        // blocked, so the session ends.
        if (maid.method_19538().method_1025(target) > 1.0E-3) {
            finish(player.field_13995, session);
            return;
        }
        session.goal = target;
        session.rotation = angle;
        afterControls(maid);
        sync(session);
    }

    /**
     * Rejects areas with collisions. It also rejects any block position inside the area whose
     * fluid state is not empty, or whose state is in tag field_21952 or is block field_27879.
     */
    private static boolean rotationSpace(EntityMaid maid, class_238 area) {
        if (!empty(maid, area)) return false;
        for (class_2338 pos : class_2338.method_10097(
                class_2338.method_49637(area.field_1323, area.field_1322,
                        area.field_1321),
                class_2338.method_49637(area.field_1320, area.field_1325,
                        area.field_1324)))
            if (!maid.method_37908().method_8320(pos).method_26227().method_15769()
                    || maid.method_37908().method_8320(pos).method_26164(class_3481.field_21952)
                    || maid.method_37908().method_8320(pos).method_27852(
                            class_2246.field_27879)) return false;
        return true;
    }

    /**
     * Stops navigation and erases three movement memories, so AI does not pull the maid away from
     * her pose.
     */
    static void clear(EntityMaid maid) {
        maid.method_5942().method_6340();
        maid.method_18868().method_18875(class_4140.field_18445);
        maid.method_18868().method_18875(class_4140.field_18446);
        maid.method_18868().method_18875(class_4140.field_18449);
    }

    /**
     * Does nothing for a missing or phase-0 session, so an approaching maid can still move.
     * Otherwise, on each call from tick, it holds her still in place: movement target set to her
     * own position at speed 0, inputs and velocity zeroed, field_6017 reset, and every rotation
     * set to yaw + 90 + rotation (e.g. 0 + 90 + 0 = 90).
     */
    public static void afterControls(EntityMaid maid) {
        Session session = SERVER.get(maid.method_5667());
        if (session == null || session.phase == 0) return;
        clear(maid);
        maid.method_5962().method_6239(maid.method_23317(), maid.method_23318(), maid.method_23321(), 0);
        maid.method_5930(0);
        maid.method_5938(0);
        maid.method_6125(0);
        maid.method_6100(false);
        maid.method_18799(class_243.field_1353);
        maid.field_6017 = 0;
        float yaw = session.yaw + 90 + session.rotation;
        maid.method_36456(yaw);
        maid.method_5636(yaw);
        maid.method_5847(yaw);
        maid.method_36457(0);
    }

    /**
     * Centred horizontally on vector, with its bottom at vector's height.
     */
    static class_238 box(class_243 vector, float width, float height) {
        return new class_238(vector.field_1352 - width / 2, vector.field_1351,
                vector.field_1350 - width / 2, vector.field_1352 + width / 2, vector.field_1351 + height,
                vector.field_1350 + width / 2);
    }

    static boolean empty(EntityMaid maid, class_238 area) {
        return !maid.method_37908().method_20812(maid, area).iterator().hasNext();
    }

    /**
     * Probes square rings 0 to 3 around the point at 0.65-block spacing, 49 probes in all (1 + 8 +
     * 16 + 24). Each probe starts 0.5 above and casts 2.5 down for a floor. A spot is accepted
     * when the maid's normal box fits there and something collidable lies within 0.12 below it.
     */
    static class_243 findExit(EntityMaid maid, class_243 around) {
        class_4048 size = maid.method_5864().method_18386();
        for (int ring = 0; ring <= 3; ring++)
            for (int x = -ring; x <= ring; x++)
                for (int z = -ring; z <= ring; z++) {
                    // For ring > 0, only cells on the ring's border are tested; inner cells were
                    // covered by smaller rings.
                    if (ring > 0 && Math.abs(x) != ring && Math.abs(z) != ring) continue;
                    class_243 probe = around.method_1031(x * .65, .5, z * .65);
                    class_3965 floor = maid.method_37908().method_17742(new class_3959(
                            probe, probe.method_1031(0, -2.5, 0),
                            class_3959.class_3960.field_17558,
                            class_3959.class_242.field_1348, maid));
                    if (floor.method_17783() == class_239.class_240.field_1333) continue;
                    // Raised 0.001 above the hit so the box does not overlap the floor.
                    class_243 spot = new class_243(probe.field_1352, floor.method_17784().field_1351 + .001,
                            probe.field_1350);
                    class_238 area = box(spot, size.comp_2185(), size.comp_2186());
                    if (maid.method_37908().method_8587(maid, area)
                            && !empty(maid, area.method_989(0, -0.12, 0))) return spot;
                }
        return null;
    }

    /**
     * The phase is a parameter so finish can broadcast -1 while the other fields still describe
     * the session.
     */
    private static GroomingPacket packet(Session session, int phase) {
        return new GroomingPacket(session.id, session.player, session.maid, session.chair,
                phase, session.revision, session.rotation, session.rotationBlocked, session.start,
                session.yaw, session.model, session.goal, session.brush.validBrushTicks);
    }

    private static class_3218 presentLevel(Session session) {
        return ServerLifecycleHooks.getCurrentServer().method_3847(session.dimension);
    }

    private static void sync(Session session) {
        PacketDistributor.sendToPlayersInDimension(presentLevel(session),
                packet(session, session.phase));
    }

    /**
     * SERVER.remove(key, value) makes this idempotent: only the session still stored is ended, and
     * a second call returns at once. Maid restoration needs her loaded. Guard release and the
     * final phase -1 broadcast happen whenever this call removed the session.
     */
    private static void finish(MinecraftServer server, Session session) {
        if (!SERVER.remove(session.maid, session)) return;
        class_3218 level = server.method_3847(session.dimension);
        if (level != null && level.method_14190(session.maid) instanceof EntityMaid maid) {
            if (session.phase != WAITING) AutoGroomRequest.groomingFinished(maid);
            clear(maid);
            maid.method_18799(class_243.field_1353);
            maid.method_5930(0);
            maid.method_5938(0);
            // Phase 0 never changed gravity or position, so there is nothing to undo.
            if (session.phase >= 1) {
                class_243 exit = findExit(maid, maid.method_19538());
                if (exit == null) exit = findExit(maid, session.exit);
                if (exit == null) exit = findExit(maid, session.entry);
                // The maid is moved only if the exit is within 4 blocks and the swept path to it
                // is clear; otherwise she stays where she is.
                if (exit != null && exit.method_1022(maid.method_19538()) < 4 && empty(maid,
                        maid.method_5829().method_18804(exit.method_1020(maid.method_19538()))))
                    maid.method_5784(class_1313.field_6308, exit.method_1020(maid.method_19538()));
                maid.method_5875(session.gravity);
                PersistentData.get(maid).method_10551(RECOVERY);
                maid.method_18382();
            }
            if (ACTION.equals(MaidAnimationData.activeAction(maid))) MaidAnimationData.stop(maid);
        }
        InteractionAnimationGuard.release(session.maid);
        PacketDistributor.sendToPlayersInDimension(presentLevel(session),
                packet(session, -1));
    }

    /**
     * WAITING sessions only need the maid to remain claimed and safe. Other sessions are
     * revalidated against chair, model, distance, silence and age. Phase 0 waits for ready and
     * ground contact, then goes through phase 1 to phase 2 in the same tick. Phase 2 gives favour
     * for brushing, and tail poses tick and sync.
     */
    @SubscribeEvent
    public static void tick(ServerTickEvent.Post event) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        // Iterates over a copy because finish removes entries during the loop.
        for (Session session : new ArrayList<>(SERVER.values())) {
            class_3218 level = server.method_3847(session.dimension);
            class_3222 player = server.method_3760().method_14602(session.player);
            if (session.phase == WAITING) {
                if (level == null || player == null
                        || !(level.method_14190(session.maid) instanceof EntityMaid maid)
                        || !AutoGroomRequest.controls(maid)
                        || !safe(player, maid)) {
                    // The auto request is cancelled as well, so its claim does not outlive the
                    // session.
                    if (level != null) AutoGroomRequest.cancel(level, session.maid);
                    finish(server, session);
                    continue;
                }
                afterControls(maid);
                if (level.method_8510() % 20 == 0) sync(session);
                continue;
            }
            if (level == null || player == null
                    || !(level.method_14190(session.maid) instanceof EntityMaid maid)
                    || !safe(player, maid) || !(player.method_5854() instanceof EntityChair chair)
                    || !chair.method_5667().equals(session.chair)
                    || !chair.getModelId().equals("touhou_little_maid:cushion")
                    || chair.method_19538().method_1025(session.chairPosition) > 1.0E-2
                    || !model(maid).equals(session.model) || maid.method_5858(player) > 49.0) {
                finish(server, session);
                continue;
            }
            long now = level.method_8510(), age = now - session.start;
            // Ends after 200 ticks without input or once the session is older than MAX_TICKS.
            if (now - session.heartbeat > 200 || age > MAX_TICKS) {
                finish(server, session);
                continue;
            }
            if (session.phase == 0) {
                if (age > VALIDATION_TICKS) {
                    // A client that reported ready but never got the maid grounded in time gets
                    // "unreachable"; one that never reported ready gets "model".
                    hint(player, session.ready ? "unreachable" : "model");
                    finish(server, session);
                    continue;
                }
                if (!session.ready) continue;
                // Placement is retried on each tick until method_24828 is true or VALIDATION_TICKS
                // runs out.
                if (maid.method_24828()) {
                    // The pose target sits the chair's mounted height plus SUPPORT above the
                    // stored goal.
                    class_243 target = session.goal.method_1031(0, chair.getMountedHeight() + SUPPORT, 0);
                    if (!empty(maid, box(target, WIDTH, HEIGHT)) || !empty(maid, maid.method_5829()
                            .method_18804(target.method_1020(maid.method_19538())))) {
                        hint(player, "space");
                        finish(server, session);
                        continue;
                    }
                    session.exit = findExit(maid, session.goal);
                    if (session.exit == null) {
                        hint(player, "space");
                        finish(server, session);
                        continue;
                    }
                    // Phase 1 is set and gravity persisted before the move, so afterControls,
                    // posed and join see the posed state while the maid is being placed.
                    session.phase = 1;
                    session.goal = target;
                    PersistentData.get(maid).method_10556(RECOVERY, session.gravity);
                    maid.method_5875(true);
                    maid.method_18382();
                    clear(maid);
                    sync(session);
                    maid.method_5784(class_1313.field_6308, target.method_1020(maid.method_19538()));
                    if (maid.method_19538().method_1025(target) > 1.0E-2) {
                        hint(player, "space");
                        finish(server, session);
                        continue;
                    }
                    if (!MaidAnimationData.requestBody(maid, ACTION, 2020 + 10000, PRIORITY, false)) {
                        finish(server, session);
                        continue;
                    }
                    // Phase 2 is reached only after the animation request succeeds.
                    session.phase = 2;
                    afterControls(maid);
                    sync(session);
                    AutoGroomRequest.onStarted(player, maid, chair);
                }
            } else {
                afterControls(maid);
                // Drifting more than 0.3 blocks from the goal, or losing the ACTION animation,
                // ends the session.
                if (maid.method_19538().method_1025(session.goal) > 0.09
                        || !ACTION.equals(MaidAnimationData.activeAction(maid))) {
                    finish(server, session);
                    continue;
                }
            }
            // Favour increases only when brush.tick reports true, with the brush selected and in
            // the inventory.
            if (session.phase == 2
                    && session.brush.tick(now, session.brushSelected && hasBrush(player)))
                maid.getFavorabilityManager().add(1);
            for (Map.Entry<Integer, GroomingTailPose> entry : session.tails.entrySet()) {
                GroomingTailPose tail = entry.getValue();
                // pendingRelease is read before tick, so the tick that completes a release is
                // still synced.
                boolean finishing = tail.pendingRelease;
                tail.tick(now);
                // Moving tails sync every 2 ticks, fixed tails every 20, and a finishing release
                // syncs immediately.
                if (finishing || (!tail.fixed && now % 2 == 0)
                        || (tail.fixed && now % 20 == 0))
                    tailSync(session, entry.getKey(), tail);
            }
            if (SERVER.containsKey(session.maid) && now % 20 == 0) sync(session);
        }
    }

    /**
     * While posed, the maid's size is replaced with WIDTH by HEIGHT, passed through
     * method_55685(.25f).
     */
    @SubscribeEvent
    public static void size(EntityEvent.Size event) {
        if (event.getEntity() instanceof EntityMaid maid && posed(maid))
            event.setNewSize(class_4048.method_18385(WIDTH, HEIGHT)
                    .method_55685(.25f));
    }

    /**
     * Ends every session in which the entity is the maid, the player or the chair. Entities whose
     * method_5682 is null are ignored.
     */
    public static void cancel(class_1297 entity) {
        if (entity.method_5682() == null) return;
        for (Session session : new ArrayList<>(SERVER.values()))
            if (session.maid.equals(entity.method_5667()) || session.player.equals(entity.method_5667())
                    || session.chair.equals(entity.method_5667()))
                finish(entity.method_5682(), session);
    }

    /**
     * HIGHEST priority with receiveCanceled, so even damage cancelled elsewhere ends the session.
     * Face-cake attachment damage and the session's own brushDamage (matched by reference) are the
     * exceptions.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
    public static void hit(LivingIncomingDamageEvent event) {
        if (event.getEntity() instanceof EntityMaid maid
                && FaceCakeServer.isAttachmentDamage(maid, event.getSource())) return;
        Session session = SERVER.get(event.getEntity().method_5667());
        if (session != null && session.brushDamage == event.getSource()) return;
        if (event.getEntity() instanceof EntityMaid maid)
            AutoGroomRequest.attacked(maid, event.getSource().method_5529());
        cancel(event.getEntity());
    }

    /**
     * The attacked maid is reported to AutoGroomRequest, and the attacker's non-waiting sessions
     * end.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
    public static void attack(AttackEntityEvent event) {
        if (event.getTarget() instanceof EntityMaid maid)
            AutoGroomRequest.attacked(maid, event.getEntity());
        if (event.getEntity().method_5682() == null) return;
        for (Session session : new ArrayList<>(SERVER.values()))
            if (session.phase != WAITING
                    && session.player.equals(event.getEntity().method_5667()))
                finish(event.getEntity().method_5682(), session);
    }

    /**
     * Only server-side departures cancel sessions.
     */
    @SubscribeEvent
    public static void leave(EntityLeaveLevelEvent event) {
        if (!event.getLevel().method_8608()) cancel(event.getEntity());
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        cancel(event.getEntity());
        REQUESTS.remove(event.getEntity().method_5667());
    }

    @SubscribeEvent
    public static void stop(ServerStoppingEvent event) {
        for (Session session : new ArrayList<>(SERVER.values()))
            finish(event.getServer(), session);
        REQUESTS.clear();
    }

    /**
     * A remaining RECOVERY key means a posed session ended while finish could not reach the maid.
     * Her original gravity is restored and the grooming animation stopped.
     */
    @SubscribeEvent
    public static void join(EntityJoinLevelEvent event) {
        if (!event.getLevel().method_8608() && event.getEntity() instanceof EntityMaid maid
                && PersistentData.get(maid).method_10545(RECOVERY)) {
            maid.method_5875(PersistentData.get(maid).method_10577(RECOVERY));
            PersistentData.get(maid).method_10551(RECOVERY);
            maid.method_18382();
            if (ACTION.equals(MaidAnimationData.activeAction(maid)))
                MaidAnimationData.stop(maid);
        }
    }

    /**
     * Players who start tracking a maid in a session receive the current state and every tail
     * pose, so they render her correctly.
     */
    @SubscribeEvent
    public static void tracking(PlayerEvent.StartTracking event) {
        if (event.getEntity() instanceof class_3222 player
                && SERVER.get(event.getTarget().method_5667()) instanceof Session session) {
            PacketDistributor.sendToPlayer(player, packet(session, session.phase));
            for (Map.Entry<Integer, GroomingTailPose> entry : session.tails.entrySet())
                PacketDistributor.sendToPlayer(player, tailPacket(session, entry.getKey(),
                        entry.getValue()));
        }
    }
}
