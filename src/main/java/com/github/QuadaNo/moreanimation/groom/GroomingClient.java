/*
 * Runs the client side of a maid grooming session: server packets arrive through receive and
 * brush, are stored in GroomingSession.CLIENT and REACTIONS, and for the local player's own
 * session they open GroomingScreen and switch the camera perspective. Each client tick in tick
 * drives rotation requests, the parts manifest, periodic action packets and, while the screen is
 * open, cursor picking through pick and brushAt, which send GroomingInput and
 * GroomingContactPacket messages. The render handler stores the inverse projection-times-modelview
 * matrix and camera position at AFTER_SKY, and ray, pick and project depend on both. Surface boxes
 * reach pick only through capture, and pick and view ignore them once they are more than two world
 * ticks old. The rotation flags flipPending, rotating and desiredRotation block input from the
 * moment a request is sent until receive handles the server's answer.
 */
package com.github.QuadaNo.moreanimation.groom;

import com.github.QuadaNo.moreanimation.client.ClientKeyMappings;
import com.github.QuadaNo.moreanimation.client.MaidSurfaceRenderSpace;
import com.github.QuadaNo.moreanimation.compat.animation.MaidAnimationData;
import com.github.QuadaNo.moreanimation.compat.network.GroomingBrushPacket;
import com.github.QuadaNo.moreanimation.compat.network.GroomingContactPacket;
import com.github.QuadaNo.moreanimation.compat.network.GroomingInput;
import com.github.QuadaNo.moreanimation.compat.network.GroomingPacket;
import com.github.QuadaNo.moreanimation.compat.network.GroomingPartsPacket;
import com.github.QuadaNo.moreanimation.core.ModItems;
import com.github.QuadaNo.moreanimation.platform.PacketDistributor;
import com.github.QuadaNo.moreanimation.platform.client.ClientTickEvent;
import com.github.QuadaNo.moreanimation.platform.client.RenderHandEvent;
import com.github.QuadaNo.moreanimation.platform.client.RenderLevelStageEvent;
import com.github.QuadaNo.moreanimation.platform.event.SubscribeEvent;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import net.minecraft.class_1041;
import net.minecraft.class_1297;
import net.minecraft.class_1921;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_5498;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_761;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * Holds only static state, so there is a single grooming state for the whole client, which tick
 * resets whenever the client's world object changes.
 */
public final class GroomingClient {

    /**
     * Accumulates the progress gained along the tail or hair path during one stroke; brushAt
     * resets it when a stroke starts and feeds it samples, resetStroke clears it, and drawEarDebug
     * reads its fields.
     */
    private static final BrushGrain GRAIN = new BrushGrain();

    /**
     * Shared counter for every packet that carries a sequence number; the pre-increment makes the
     * first value 1, and send passes a plain 0 instead of drawing from it.
     */
    private static int sequence;

    public static int nextSequence() { return ++sequence; }

    /**
     * Incremented by brushAt each time a stroke starts, so every contact packet of one stroke,
     * including the closing one from resetStroke, carries the same id.
     */
    private static int strokeId;

    /**
     * Set after the first contact packet of a stroke; resetStroke sends a closing contact packet
     * only while it is set, which gives one closing packet per active contact.
     */
    private static boolean contactActive;

    /**
     * Session and revision for which the parts manifest was last sent; manifest skips sending
     * while both still match, and the -1 start value lets the first revision through.
     */
    private static UUID manifestSession;

    private static int manifestRevision = -1;

    /**
     * Last tool state reported with action 10; receive clears toolSession after a replacing packet
     * so the next tick reports the tool again.
     */
    private static boolean toolBrush;

    private static UUID toolSession;

    /**
     * World tick of the last contact handled by brushAt, which limits brushAt to one contact per
     * tick; receive resets it to -1.
     */
    private static long contactTick = -1L;

    private static Reference debugReference;

    /**
     * Reports the tool only when the session or the brush flag differs from what was last sent, so
     * calling it every tick from tick sends one packet per change, with 1 in the payload for the
     * brush and 0 otherwise.
     */
    public static void selectedTool(boolean brush) {
        var group = own();
        if (group == null) return;
        if (!group.session().equals(toolSession) || brush != toolBrush) {
            toolSession = group.session();
            toolBrush = brush;
            PacketDistributor.sendToServer(new GroomingInput(10, group.session(), group.revision(),
                    nextSequence(), brush ? 1 : 0, 0.0F, 0.0F, 0.0F));
        }
    }

    /**
     * Sends the list of grabbable parts once per session and revision, and only when the own
     * session is in phase 2, its geometry is ready and surfaces have been captured.
     */
    private static void manifest() {
        var group = own();
        if (group == null || group.phase() != 2 || !GroomingGeometry.ready(group.maid()) || surfaces.isEmpty()
                || group.session().equals(manifestSession) && group.revision() == manifestRevision) return;
        // Keyed by surface index, so parts go out sorted by index and, with putIfAbsent, the first
        // surface seen for a repeated index wins.
        var parts = new TreeMap<Integer, GroomingPartsPacket.Part>();
        for (var surface : surfaces) {
            // 1 = tail, 2 = hair or scalp, 3 = ear
            int kind = surface.part.startsWith("tail/") ? 1
                    : surface.part.startsWith("hair/") || surface.part.startsWith("scalp/") ? 2
                    : surface.part.startsWith("ear/") ? 3 : 0;
            // Surfaces with any other prefix (kind 0), an index outside 0 to 1023 or a name longer
            // than 128 characters are left out; for example "hair/left" at index 5 becomes kind 2,
            // while "body/x" is skipped.
            if (kind <= 0 || surface.index < 0 || surface.index >= 1024 || surface.part.length() > 128) continue;
            parts.putIfAbsent(surface.index,
                    new GroomingPartsPacket.Part(surface.index, kind, surface.tail, surface.part));
        }
        // Nothing is recorded when no part qualifies, so the manifest is tried again on the next
        // tick.
        if (parts.isEmpty()) return;
        PacketDistributor.sendToServer(new GroomingPartsPacket(group.session(), group.revision(),
                List.copyOf(parts.values())));
        manifestSession = group.session();
        manifestRevision = group.revision();
    }

    /**
     * One pickable box of the model: pick reads the eight corners through the quadFaces table,
     * brushAt inverts parent to bring directions into the part's own space and uses flow as the
     * hair direction, movable decides whether brush input is sent, and index and tail travel in
     * the packets.
     */
    public record Surface(int index, String part, String bone, class_243[] corners, Matrix4f parent, boolean movable,
            class_243 flow, Vector3f press, int tail, Reference reference) {}

    /**
     * Maps a world point onto a tail path: the offset from origin is transformed by finalToBase,
     * origin is added back, and path.progress gives the result; brushAt treats a negative progress
     * as unknown.
     */
    public record Reference(GroomingTailPath path, Matrix4f finalToBase, class_243 origin) {
        public double progress(class_243 world) {
            var local = world.method_1020(origin);
            var base = finalToBase.transformPosition(new Vector3f((float) local.field_1352, (float) local.field_1351,
                    (float) local.field_1350));
            return path.progress(origin.method_1031(base.x, base.y, base.z));
        }
    }

    public record Hit(Surface surface, class_243 point, class_243 normal) {}

    /**
     * Camera placement returned by view, with yaw and pitch in degrees and pitch already clamped
     * to plus or minus 85.
     */
    public record View(class_243 position, float yaw, float pitch) {}

    /**
     * Smooths the server's reaction vector for one part: target is set by brush packets, current
     * chases it and previous keeps the last tick's value for interpolation.
     */
    private static final class Response {
        final Vector3f previous = new Vector3f(), current = new Vector3f(), target = new Vector3f();
        int quietTicks;

        /**
         * Current moves 38% of the way to target each tick, so a target of 1 from 0 gives 0.38,
         * then about 0.616; once more than three ticks pass without a brush packet, target shrinks
         * by 0.86 per tick, first on the fourth quiet tick.
         */
        void tick() {
            previous.set(current);
            current.lerp(target, 0.38F);
            if (++quietTicks > 3) target.mul(0.86F);
        }
    }

    /**
     * Reaction smoothing per maid and part slot, filled by brush and advanced in tick for every
     * maid, including maids outside the own session.
     */
    private static final Map<UUID, Map<Integer, Response>> REACTIONS = new HashMap<>();
    /**
     * First topology object seen for each maid; valid compares later ones by identity.
     */
    private static final Map<UUID, Object> MODELS = new HashMap<>();
    /**
     * Sessions for which the waiting-phase ready action has been sent, so valid sends it once per
     * session.
     */
    private static final Set<UUID> WAIT_READY = new HashSet<>();

    /**
     * Returns a new vector, so callers may change it; the value lies between the previous and
     * current smoothed values at the fraction read from the client timer, and it is zero for a
     * maid or slot with no reaction.
     */
    public static Vector3f reaction(UUID maid, int slot) {
        var response = REACTIONS.getOrDefault(maid, Map.of()).get(slot);
        if (response == null) return new Vector3f();
        float partial = class_310.method_1551().method_60646().method_60637(false);
        return new Vector3f(response.previous).lerp(response.current, partial);
    }

    /**
     * Packets for another session or an older revision are dropped; a valid one sets the target
     * and restarts the quiet count, which delays the decay in Response.tick.
     */
    public static void brush(GroomingBrushPacket packet) {
        var group = GroomingSession.CLIENT.get(packet.maid());
        if (group == null || !group.session().equals(packet.session()) || group.revision() != packet.revision()) return;
        var response = REACTIONS.computeIfAbsent(packet.maid(), ignored -> new HashMap<>())
                .computeIfAbsent(packet.part(), ignored -> new Response());
        response.target.set(packet.x(), packet.y(), packet.z());
        response.quietTicks = 0;
    }
    /**
     * Inverse of projection times modelview from the last AFTER_SKY stage; it maps clip
     * coordinates back to positions relative to the camera, which is why callers add camera to get
     * world points.
     */
    private static Matrix4f inverse = new Matrix4f();
    private static class_243 camera = class_243.field_1353;
    /**
     * Surface boxes from the latest capture, replaced as a whole, never edited in place; receive
     * and tick empty the list.
     */
    private static List<Surface> surfaces = List.of();

    /**
     * Restores the perspective saved when the screen opened; clearing the saved value makes
     * repeated calls harmless and lets receive save a fresh one next time.
     */
    private static void restoreCamera() {
        if (savedCamera != null) {
            class_310.method_1551().field_1690.method_31043(savedCamera);
            savedCamera = null;
        }
    }
    /**
     * World tick of the last capture; -100 makes pick and view treat the surfaces as stale until
     * capture runs again.
     */
    private static long captured = -100L;
    private static long lastHeartbeat;
    /**
     * World tick before which inputBlocked reports true; receive sets it six ticks after a server
     * answer.
     */
    private static long inputAfter;
    private static class_638 world;
    /**
     * Session for which valid has already sent the ready action through send.
     */
    private static UUID pendingReady;
    /**
     * Part name of the stroke in progress; while set, pick only returns hits on that same part, so
     * a stroke never jumps to another part.
     */
    private static String stroke;
    private static class_243 previous;
    private static class_243 brushPoint;
    private static class_243 brushNormal = new class_243(0.0D, 1.0D, 0.0D);
    private static class_243 brushDirection = new class_243(1.0D, 0.0D, 0.0D);
    /**
     * NaN means no earlier cursor sample, so the first contact of a stroke can never count as
     * movement.
     */
    private static double previousX = Double.NaN;
    private static double previousY;
    /**
     * World tick of the last brush input sent, used to allow one movement measurement per tick.
     */
    private static long lastBrushTick = -1L;
    private static String debugPart = "";
    /**
     * Perspective in use before the grooming screen opened; null while nothing is saved.
     */
    private static class_5498 savedCamera;
    /**
     * Session and focus mode for which fixedFocus was taken; view keeps the camera on fixedFocus
     * while both match.
     */
    private static UUID focusSession;
    private static boolean focusHair;
    private static class_243 fixedFocus;

    public static class_243 cameraPosition() { return camera; }

    /**
     * True whenever no own session exists, the phase is not 2, a flip or rotation is waiting for
     * the server, a rotation target is still unsent, there is no world, or the six-tick delay
     * after the last server answer has not passed.
     */
    public static boolean inputBlocked() {
        GroomingPacket group = own();
        class_310 minecraft = class_310.method_1551();
        return group == null || group.phase() != 2 || flipPending || rotating || Float.isFinite(desiredRotation)
                || minecraft.field_1687 == null || minecraft.field_1687.method_8510() < inputAfter;
    }

    /**
     * flipPending is set when a flip or rotation request goes out and cleared by receive;
     * desiredRotation and sentRotation use NaN for "no target", and lastRotationSend throttles
     * rotationTick.
     */
    private static boolean flipPending;
    private static boolean rotating;
    private static float desiredRotation = Float.NaN;
    private static float sentRotation = Float.NaN;
    private static long lastRotationSend = -100L;

    /**
     * Drops the current stroke, held tails and reactions before asking for action 6, because the
     * server's answer replaces the pose they refer to; flipPending then blocks input until that
     * answer arrives.
     */
    public static void flip() {
        if (inputBlocked()) return;
        resetStroke();
        GroomingTails.release();
        GroomingPacket group = own();
        if (group != null) {
            GroomingTails.forget(group.maid());
            REACTIONS.remove(group.maid());
        }
        flipPending = true;
        send(6);
    }

    /**
     * Does not use inputBlocked, so it works during the post-answer delay or with a stale target,
     * but it refuses while a request is pending; action 11 is sent with a sequence number and
     * flipPending is set as for a flip.
     */
    public static void beginRotation() {
        GroomingPacket group = own();
        if (group == null || group.phase() != 2 || flipPending) return;
        resetStroke();
        GroomingTails.release();
        GroomingTails.forget(group.maid());
        REACTIONS.remove(group.maid());
        rotating = true;
        desiredRotation = Float.NaN;
        flipPending = true;
        PacketDistributor.sendToServer(new GroomingInput(11, group.session(), group.revision(),
                nextSequence(), -1, 0.0F, 0.0F, 0.0F));
    }

    /**
     * Normalizes any angle into the range 0 to 360: -90 gives (-90 + 360) % 360 = 270, and 725
     * gives (5 + 360) % 360 = 5.
     */
    public static void rotationTarget(float degrees) {
        desiredRotation = ((degrees % 360.0F) + 360.0F) % 360.0F;
    }

    /**
     * Clears only the rotating flag; a target already set by rotationTarget is still sent by
     * rotationTick.
     */
    public static void endRotation() {
        rotating = false;
        resetStroke();
    }

    /**
     * Sends the desired rotation with action 12 when it differs from the session's current
     * rotation by 0.01 degrees or more, and clears the target once the difference drops below
     * that.
     */
    private static void rotationTick() {
        GroomingPacket group = own();
        class_310 minecraft = class_310.method_1551();
        if (group == null || group.phase() != 2 || flipPending || !Float.isFinite(desiredRotation)) return;
        if (Math.abs(class_3532.method_15393(desiredRotation - group.rotation())) < 0.01) {
            desiredRotation = Float.NaN;
            return;
        }
        long tick = minecraft.field_1687.method_8510();
        // Throttle rotation updates to one every two ticks
        if (tick - lastRotationSend < 2L) return;
        // Setting flipPending allows only one rotation request in flight; the next target goes out
        // only after receive clears the flag.
        lastRotationSend = tick;
        sentRotation = desiredRotation;
        flipPending = true;
        PacketDistributor.sendToServer(new GroomingInput(12, group.session(), group.revision(),
                nextSequence(), -1, sentRotation, 0.0F, 0.0F));
    }

    /**
     * Turns a screen position into a unit ray direction: x / width * 2 - 1 and an inverted y give
     * coordinates from -1 to 1, so the screen centre maps to (0, 0); that point on the far plane
     * (z = 1) is unprojected and divided by w, and a w near zero yields the zero vector.
     */
    public static class_243 ray(double x, double y) {
        class_1041 window = class_310.method_1551().method_22683();
        var far = inverse.transform(new Vector4f((float) (x / window.method_4486() * 2.0D - 1.0D),
                (float) (1.0D - y / window.method_4502() * 2.0D), 1.0F, 1.0F));
        return Math.abs(far.w) < 1.0E-8D ? class_243.field_1353
                : new class_243(far.x / far.w, far.y / far.w, far.z / far.w).method_1029();
    }

    /**
     * Returns the first stored session owned by the local player whose phase is not WAITING, or
     * null when there is no player.
     */
    public static GroomingPacket own() {
        class_746 player = class_310.method_1551().field_1724;
        if (player == null) return null;
        return GroomingSession.CLIENT.values().stream()
                .filter(group -> group.player().equals(player.method_5667()) && group.phase() != GroomingSession.WAITING)
                .findFirst()
                .orElse(null);
    }

    /**
     * Scans all loaded entities for a maid with this UUID, so the cost grows with the entity count
     * and the result is null when the maid is not loaded.
     */
    public static EntityMaid maid(UUID maid) {
        class_638 level = class_310.method_1551().field_1687;
        if (level == null) return null;
        for (class_1297 entity : level.method_18112()) {
            if (entity instanceof EntityMaid candidate && candidate.method_5667().equals(maid)) return candidate;
        }
        return null;
    }

    /**
     * Sends an action with sequence 0; with no own session it still sends, using an all-zero UUID
     * and revision 0.
     */
    public static void send(int action) {
        GroomingPacket group = own();
        PacketDistributor.sendToServer(new GroomingInput(action,
                group == null ? new UUID(0L, 0L) : group.session(),
                group == null ? 0 : group.revision(), 0, -1, 0.0F, 0.0F, 0.0F));
    }

    /**
     * Applies a session update from the server; a negative phase ends the session, any other phase
     * stores the packet and, for the local player, resets the grooming input state.
     */
    public static void receive(GroomingPacket packet) {
        EntityMaid maid = maid(packet.maid());
        GroomingPacket previous = GroomingSession.CLIENT.get(packet.maid());
        if (packet.phase() < 0) {
            WAIT_READY.remove(packet.session());
            // An end packet for a session that is not the stored one is ignored apart from
            // removing it from WAIT_READY.
            if (previous == null || !previous.session().equals(packet.session())) return;
            GroomingSession.CLIENT.remove(packet.maid());
            REACTIONS.remove(packet.maid());
            GroomingTails.forget(packet.maid());
            MODELS.remove(packet.maid());
            GroomingGeometry.forget(packet.maid());
            if (maid != null) {
                maid.method_18382();
                if (GroomingSession.ACTION.equals(MaidAnimationData.activeAction(maid))) MaidAnimationData.clearLocal(maid);
            }
            class_310 minecraft = class_310.method_1551();
            // Camera, stroke and screen are torn down only when both the ending packet and the
            // stored one are past WAITING, because the screen is opened only then.
            if (minecraft.field_1724 != null && packet.player().equals(minecraft.field_1724.method_5667())
                    && packet.phase() != GroomingSession.WAITING && previous.phase() != GroomingSession.WAITING) {
                rotating = false;
                sentRotation = Float.NaN;
                desiredRotation = Float.NaN;
                restoreCamera();
                resetStroke();
                surfaces = List.of();
                if (minecraft.field_1755 instanceof GroomingScreen) minecraft.method_1507(null);
            }
            return;
        }
        // A new session or a new revision counts as a replacement; tails and reactions from the
        // old pose are dropped for every maid, not just the local player's.
        boolean replaced = previous == null
                || !previous.session().equals(packet.session())
                || previous.revision() != packet.revision();
        if (replaced) {
            GroomingTails.forget(packet.maid());
            REACTIONS.remove(packet.maid());
        }
        class_310 minecraft = class_310.method_1551();
        // A replacement, or any packet while a flip or rotation is pending, is taken as the
        // server's answer and resets local input state.
        if (minecraft.field_1724 != null && packet.player().equals(minecraft.field_1724.method_5667())
                && packet.phase() != GroomingSession.WAITING && (replaced || flipPending)) {
            // A rejected rotation drops the target and tells the screen; otherwise the target is
            // cleared once the packet's rotation matches it within 0.01 degrees.
            if (packet.rotationBlocked()) {
                desiredRotation = Float.NaN;
                if (minecraft.field_1755 instanceof GroomingScreen screen) screen.rotationRejected();
            } else if (Float.isFinite(desiredRotation) && Math.abs(class_3532.method_15393(
                    desiredRotation - packet.rotation())) < 0.01) desiredRotation = Float.NaN;
            toolSession = null;
            contactTick = -1L;
            flipPending = false;
            // At world tick 1000 the answer blocks input until tick 1006, giving the new pose time
            // to settle before picking resumes.
            inputAfter = minecraft.field_1687 == null ? 0L : minecraft.field_1687.method_8510() + 6L;
            resetStroke();
            GroomingTails.reset();
            surfaces = List.of();
            // Forces a fresh capture before pick or view trust the surface boxes again.
            captured = -100L;
            // Focus is only forgotten for a new session, so a flip or rotation keeps the camera's
            // frozen focus point.
            if (previous == null || !previous.session().equals(packet.session())) {
                focusSession = null;
                fixedFocus = null;
            }
            if (minecraft.field_1755 instanceof GroomingScreen screen) screen.brushing = false;
        }
        GroomingSession.CLIENT.put(packet.maid(), packet);
        // Animation restarts only on a phase change, and only phases 1 and above start the
        // grooming action.
        if (maid != null && (previous == null || previous.phase() != packet.phase())) {
            maid.method_18382();
            if (packet.phase() >= 1) {
                MaidAnimationData.clientStartAt(maid, GroomingSession.ACTION, packet.since(), 12020, GroomingSession.PRIORITY);
            }
        }
        if (minecraft.field_1724 != null && packet.player().equals(minecraft.field_1724.method_5667())
                && packet.phase() != GroomingSession.WAITING && !(minecraft.field_1755 instanceof GroomingScreen)) {
            // The perspective is saved only when none is saved, so reopening the screen during a
            // session does not store the grooming perspective as the one to restore.
            if (savedCamera == null) savedCamera = minecraft.field_1690.method_31044();
            minecraft.field_1690.method_31043(class_5498.field_26664);
            minecraft.method_1507(new GroomingScreen());
        }
    }

    /**
     * Records the first topology object for the maid; a different object later (by identity) is
     * reported through unsupported instead of sending ready.
     */
    public static void valid(EntityMaid maid, Object topology) {
        GroomingPacket packet = GroomingSession.CLIENT.get(maid.method_5667());
        if (packet == null) return;
        Object previous = MODELS.putIfAbsent(maid.method_5667(), topology);
        if (previous != null && previous != topology) {
            unsupported(maid);
            return;
        }
        var player = class_310.method_1551().field_1724;
        // While waiting, the owner sends action 2 once per session, since WAIT_READY.add is false
        // after the first call.
        if (packet.phase() == GroomingSession.WAITING && player != null && packet.player().equals(player.method_5667())
                && WAIT_READY.add(packet.session())) {
            PacketDistributor.sendToServer(new GroomingInput(2, packet.session(), packet.revision(), 0, -1,
                    0.0F, 0.0F, 0.0F));
        }
        var current = own();
        // For a running own session on this maid, action 2 is sent once per session, tracked by
        // pendingReady.
        if (current != null && current.maid().equals(maid.method_5667()) && !current.session().equals(pendingReady)) {
            pendingReady = current.session();
            send(2);
        }
    }

    /**
     * Only the owning player reports action 4 for the maid's session.
     */
    public static void unsupported(EntityMaid maid) {
        GroomingPacket packet = GroomingSession.CLIENT.get(maid.method_5667());
        var player = class_310.method_1551().field_1724;
        if (packet != null && player != null && packet.player().equals(player.method_5667())) {
            PacketDistributor.sendToServer(new GroomingInput(4, packet.session(), packet.revision(), 0, -1,
                    0.0F, 0.0F, 0.0F));
        }
    }

    /**
     * Keeps a copy of the surfaces only for the maid of the own session and stamps the world tick,
     * which pick and view use to detect stale data.
     */
    public static void capture(EntityMaid maid, Object topology, List<Surface> value) {
        var current = own();
        if (current == null || !current.maid().equals(maid.method_5667())) return;
        surfaces = List.copyOf(value);
        captured = maid.method_37908().method_8510();
    }

    /**
     * Returns the nearest surface hit under the cursor, or null when the surfaces are more than
     * two ticks old, nothing is hit, the hit is on a scalp face that does not count, or a stroke
     * is locked to another part.
     */
    public static Hit pick(double mouseX, double mouseY) {
        class_310 minecraft = class_310.method_1551();
        if (minecraft.field_1687 == null || minecraft.field_1687.method_8510() - captured > 2L) return null;
        float ndcX = (float) (mouseX / minecraft.method_22683().method_4486() * 2.0D - 1.0D);
        float ndcY = (float) (1.0D - mouseY / minecraft.method_22683().method_4502() * 2.0D);
        var far = inverse.transform(new Vector4f(ndcX, ndcY, 1.0F, 1.0F));
        if (Math.abs(far.w) < 1.0E-8D) return null;
        var ray = new class_243(far.x / far.w, far.y / far.w, far.z / far.w).method_1029();
        // Blocks are traced up to 8 units along the ray; the block hit distance, or 8 with no hit,
        // becomes the starting limit, so only surfaces in front of blocks can win.
        var rayEnd = camera.method_1019(ray.method_1021(8.0D));
        class_3965 worldHit = minecraft.field_1687.method_17742(new class_3959(camera, rayEnd,
                class_3959.class_3960.field_17558, class_3959.class_242.field_1348, minecraft.field_1724));
        double nearest = worldHit.method_17783() == class_239.class_240.field_1333 ? 8.0D
                : camera.method_1022(worldHit.method_17784());
        Hit best = null;
        boolean completeContact = false;
        // Each row lists the four corner indices of one box face; with second = 1 and 2 it is
        // split into two triangles, for example {0, 2, 6} and {0, 6, 4}.
        int[][] quadFaces = {{0, 2, 6, 4}, {1, 5, 7, 3}, {0, 4, 5, 1},
                {2, 3, 7, 6}, {0, 1, 3, 2}, {4, 6, 7, 5}};
        // Ray/triangle test against both triangles of every box face
        for (Surface surface : surfaces) {

            for (int[] quad : quadFaces) {
                for (int second = 1; second <= 2; second++) {
                    class_243 a = surface.corners[quad[0]], b = surface.corners[quad[second]], c = surface.corners[quad[second + 1]];
                    class_243 edge1 = b.method_1020(a), edge2 = c.method_1020(a);
                    class_243 cross = ray.method_1036(edge2);
                    double determinant = edge1.method_1026(cross);
                    if (Math.abs(determinant) < 1.0E-9D) continue;
                    class_243 origin = camera.method_1020(a);
                    // u and v are barycentric coordinates and distance the ray length to the hit;
                    // all must fall inside the triangle and in front of the camera, and only hits
                    // nearer than the best so far are kept.
                    double u = origin.method_1026(cross) / determinant;
                    if (u < 0.0D || u > 1.0D) continue;
                    class_243 contact = origin.method_1036(edge1);
                    double v = ray.method_1026(contact) / determinant;
                    if (v < 0.0D || u + v > 1.0D) continue;
                    double distance = edge2.method_1026(contact) / determinant;
                    if (distance < 0.0D || distance >= nearest) continue;
                    class_243 normal = edge1.method_1036(edge2).method_1029();
                    // The normal is flipped to face the camera, so it points against the ray
                    // whatever the corner winding.
                    if (normal.method_1026(ray) > 0.0D) normal = normal.method_1021(-1.0D);
                    nearest = distance;
                    best = new Hit(surface, camera.method_1019(ray.method_1021(distance)), normal);
                    // Scalp boxes count only when hit on the face in quadFaces[3]; a nearer hit
                    // later replaces this flag along with the best hit.
                    completeContact = !surface.part.startsWith("scalp/") || quad == quadFaces[3];
                }
            }
        }

        // Each ear part's centre is the average of all corners of every surface with that name,
        // eight per box.
        Map<String, class_243> earCenters = new HashMap<>();
        Map<String, Integer> earSamples = new HashMap<>();
        for (Surface surface : surfaces) {
            if (!surface.part.startsWith("ear/")) continue;
            for (class_243 corner : surface.corners) {
                earCenters.merge(surface.part, corner, class_243::method_1019);
                earSamples.merge(surface.part, 1, Integer::sum);
            }
        }
        earCenters.replaceAll((part, value) -> value.method_1021(1.0D / earSamples.get(part)));
        for (Surface surface : surfaces) {
            if (!surface.part.startsWith("ear/")) continue;
            class_243 center = earCenters.get(surface.part);

            // Widen the ear box across the view direction so thin ears are easier to hit
            class_243 view = center.method_1020(camera).method_1029();
            class_243[] convex = new class_243[8];
            // Each corner moves by 30% of its offset from the centre with the view-aligned part
            // removed: with the view along x, an offset of (0.1, 0, 0) does not move, while (0,
            // 0.1, 0) moves 0.03 further out.
            for (int i = 0; i < 8; i++) {
                class_243 radius = surface.corners[i].method_1020(center);
                convex[i] = surface.corners[i].method_1019(radius.method_1020(view.method_1021(radius.method_1026(view)))
                        .method_1021(0.30F));
            }
            for (int[] quad : quadFaces) {
                for (int second = 1; second <= 2; second++) {
                    class_243 a = convex[quad[0]], b = convex[quad[second]], c = convex[quad[second + 1]];
                    class_243 edge1 = b.method_1020(a), edge2 = c.method_1020(a);
                    class_243 cross = ray.method_1036(edge2);
                    double determinant = edge1.method_1026(cross);
                    if (Math.abs(determinant) < 1.0E-9D) continue;
                    class_243 origin = camera.method_1020(a);
                    double u = origin.method_1026(cross) / determinant;
                    if (u < 0.0D || u > 1.0D) continue;
                    class_243 contact = origin.method_1036(edge1);
                    double v = ray.method_1026(contact) / determinant;
                    if (v < 0.0D || u + v > 1.0D) continue;
                    double distance = edge2.method_1026(contact) / determinant;
                    if (distance < 0.0D || distance >= nearest) continue;
                    // The hit is tested on the widened box, but the reported point and normal are
                    // rebuilt from the real corners with the same u and v, so the marker stays on
                    // the ear's actual face.
                    class_243 cornerA = surface.corners[quad[0]], cornerB = surface.corners[quad[second]], cornerC = surface.corners[quad[second + 1]];
                    class_243 normal = cornerB.method_1020(cornerA).method_1036(cornerC.method_1020(cornerA)).method_1029();
                    if (normal.method_1026(ray) > 0.0D) normal = normal.method_1021(-1.0D);
                    class_243 point = cornerA.method_1021(1.0D - u - v).method_1019(cornerB.method_1021(u)).method_1019(cornerC.method_1021(v));
                    // Because widened hits can reach past the block check above, a second trace to
                    // the point rejects it when a block is hit first, with a 1e-4 tolerance on
                    // squared distance.
                    class_3965 blockHit = minecraft.field_1687.method_17742(new class_3959(camera, point,
                            class_3959.class_3960.field_17558, class_3959.class_242.field_1348, minecraft.field_1724));
                    if (blockHit.method_17783() != class_239.class_240.field_1333
                            && blockHit.method_17784().method_1025(camera) + 1.0E-4D < point.method_1025(camera)) continue;
                    nearest = distance;
                    best = new Hit(surface, point, normal);
                    // An ear hit always counts, unlike scalp hits.
                    completeContact = true;
                }
            }
        }
        if (!completeContact || best == null || best.surface.part.isEmpty()) return null;
        if (stroke != null && !stroke.equals(best.surface.part)) return null;
        return best;
    }

    /**
     * Ends the stroke: when a contact is active, a closing contact packet with index -1 and both
     * flags false is sent, then all stroke, cursor, grain and debug state is cleared.
     */
    public static void resetStroke() {
        var group = own();
        if (contactActive && group != null) {
            PacketDistributor.sendToServer(new GroomingContactPacket(group.session(), group.revision(), nextSequence(),
                    strokeId, -1, -1, false, false, -1.0F, -1.0F, 0.0F, 0.0F, 0.0F));
        }
        contactActive = false;
        stroke = null;
        previous = null;
        brushPoint = null;
        previousX = Double.NaN;
        GRAIN.reset();
        debugReference = null;
        debugProgress = -1.0D;
    }

    /**
     * Path progress of the last contact for debug display; -1 means none.
     */
    private static double debugProgress = -1.0D;

    public static String debugPart() { return debugPart; }

    /**
     * When true, render draws wire boxes around the maid and the brush point.
     */
    public static boolean debug;

    public static boolean hasBrush() {
        class_746 player = class_310.method_1551().field_1724;
        return GroomingSession.hasTool(player, ModItems.GROOMING_BRUSH.get());
    }

    /**
     * Brushes only while the screen reports brushing with the brush selected and the player holds
     * one; otherwise, or over the tool area, the stroke ends.
     */
    private static void stroke(GroomingScreen screen) {
        class_310 minecraft = class_310.method_1551();
        if (!screen.brushing || !hasBrush() || !screen.brushSelected()) {
            resetStroke();
            return;
        }
        // Raw cursor pixels are scaled to screen units, for example 960 pixels in a 1920-pixel
        // window with a 480-unit-wide screen give 240, matching the scale pick uses.
        double x = minecraft.field_1729.method_1603() * screen.field_22789 / minecraft.method_22683().method_4480();
        double y = minecraft.field_1729.method_1604() * screen.field_22790 / minecraft.method_22683().method_4507();
        if (screen.overTools(x, y)) {
            resetStroke();
            return;
        }
        brushAt(x, y);
    }

    /**
     * Handles one cursor contact: picks the surface, measures cursor movement on the hit plane,
     * sends brush input for movable surfaces and a contact packet for tail, hair and scalp parts.
     */
    private static void brushAt(double x, double y) {
        var hit = pick(x, y);
        if (hit == null) {
            resetStroke();
            return;
        }
        var group = own();
        var minecraft = class_310.method_1551();
        // Missing session, world or geometry returns without resetting the stroke, unlike a miss,
        // which ends it.
        if (group == null || minecraft.field_1687 == null || !GroomingGeometry.ready(group.maid())) return;
        long now = minecraft.field_1687.method_8510();
        if (contactTick == now) return;
        contactTick = now;
        // A null stroke means this contact starts a new stroke, so it gets a new id and a fresh
        // grain.
        if (stroke == null) {
            strokeId++;
            GRAIN.reset();
        }
        boolean moved = false;
        // Without a path reference progress is -1, which keeps grain sampling off below.
        double end = hit.surface.reference == null ? -1.0D : hit.surface.reference.progress(hit.point);
        double start = end;
        debugReference = hit.surface.reference;
        debugProgress = end;
        stroke = hit.surface.part;
        debugPart = stroke + " / " + hit.surface.bone;
        brushPoint = hit.point;
        brushNormal = hit.normal;
        // Movement is measured only with an earlier sample, a cursor move over 0.5 screen units,
        // and no brush input yet this tick.
        if (Double.isFinite(previousX) && Math.hypot(x - previousX, y - previousY) > 0.5D
                && lastBrushTick != minecraft.field_1687.method_8510()) {
            // Intersect the previous cursor ray with the plane of the current hit to get the stroke delta
            var previousRay = inverse.transform(new Vector4f(
                    (float) (previousX / minecraft.method_22683().method_4486() * 2.0D - 1.0D),
                    (float) (1.0D - previousY / minecraft.method_22683().method_4502() * 2.0D), 1.0F, 1.0F));
            var ray = new class_243(previousRay.x / previousRay.w, previousRay.y / previousRay.w,
                    previousRay.z / previousRay.w).method_1029();
            // The earlier cursor ray is cut with the plane through the hit point, distance = ((hit
            // - camera) dot n) / (ray dot n); delta runs from that point to the current hit in
            // world units, and speeds outside 0.0008 to 0.35 are treated as no movement.
            double denominator = ray.method_1026(hit.normal);
            if (Math.abs(denominator) > 1.0E-5D) {
                double distance = hit.point.method_1020(camera).method_1026(hit.normal) / denominator;
                var targetPoint = camera.method_1019(ray.method_1021(distance));
                var delta = hit.point.method_1020(targetPoint);
                double speed = delta.method_1033();
                if (distance > 0.0D && speed > 0.0008D && speed < 0.35D) {
                    moved = true;
                    brushDirection = delta.method_1029();
                    if (hit.surface.reference != null) {
                        // start is the path progress at the earlier point, so end - start is the
                        // progress gained in this step.
                        start = hit.surface.reference.progress(hit.point.method_1020(delta));
                    }
                    Vector3f vector;
                    if (hit.surface.part.startsWith("ear/")) {
                        // Ear input has a fixed direction and a size of min(1, 0.65 + 6 * speed):
                        // a speed of 0.02 gives 0.77, and speeds of about 0.058 or more give 1.
                        float positive = (float) Math.min(1.0D, 0.65D + speed * 6.0D);
                        vector = new Vector3f(positive, 0.0F, 0.0F);
                    } else {
                        // For other parts, flow, movement and normal are taken through the
                        // rendered space into the inverse parent matrix's frame; the movement is
                        // tilted into the surface by 0.25 * speed and crossed with the flow, with
                        // size min(0.48, 0.08 + 4 * speed), for example 0.28 at speed 0.05.
                        Matrix4f parent = new Matrix4f(hit.surface.parent).invert();
                        var origin = MaidSurfaceRenderSpace.rendered(hit.point);
                        Vector3f flow = parent.transformDirection(MaidSurfaceRenderSpace
                                .rendered(hit.point.method_1019(hit.surface.flow)).sub(origin));
                        flow.normalize();
                        Vector3f difference = parent.transformDirection(MaidSurfaceRenderSpace
                                .rendered(hit.point.method_1019(delta)).sub(origin));
                        Vector3f normal = parent.transformDirection(MaidSurfaceRenderSpace
                                .rendered(hit.point.method_1019(hit.normal)).sub(origin)).normalize();
                        difference.add(normal.mul((float) -(speed * 0.25D)));
                        vector = flow.cross(difference).normalize()
                                .mul((float) Math.min(0.48D, 0.08D + speed * 4.0D));
                    }
                    // Normalizing a zero cross product gives a non-finite vector, so such steps
                    // send nothing; non-movable surfaces never send brush input.
                    if (hit.surface.movable && vector.isFinite()) {
                        lastBrushTick = minecraft.field_1687.method_8510();
                        PacketDistributor.sendToServer(new GroomingInput(3, group.session(), group.revision(),
                                nextSequence(), hit.surface.index, vector.x, vector.y, vector.z));
                    }
                }
            }
        }
        previousX = x;
        previousY = y;
        boolean responseSurface = hit.surface.part.startsWith("tail/")
                || hit.surface.part.startsWith("hair/") || hit.surface.part.startsWith("scalp/");
        // Ears stop here, so they never add grain samples or contact packets.
        if (!responseSurface) return;
        if (moved && start >= 0.0D && end >= 0.0D) GRAIN.sample(end - start);
        EntityMaid maid = maid(group.maid());
        if (maid == null) return;
        // Contact position is sent relative to the maid's position.
        var surfaceLocal = hit.point.method_1020(maid.method_19538());
        PacketDistributor.sendToServer(new GroomingContactPacket(group.session(), group.revision(), nextSequence(),
                strokeId, hit.surface.index, hit.surface.tail, true, moved, (float) start, (float) end,
                (float) surfaceLocal.field_1352, (float) surfaceLocal.field_1351, (float) surfaceLocal.field_1350));
        contactActive = true;
    }

    /**
     * Per-tick driver; a change of world, including the first world after joining, wipes all
     * grooming state and restarts the heartbeat and rotation timers.
     */
    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        class_310 minecraft = class_310.method_1551();
        if (world != minecraft.field_1687) {
            restoreCamera();
            GroomingSession.CLIENT.clear();
            MODELS.clear();
            REACTIONS.clear();
            GroomingTails.clear();
            flipPending = false;
            rotating = false;
            desiredRotation = Float.NaN;
            WAIT_READY.clear();
            inputAfter = 0L;
            surfaces = List.of();
            GroomingGeometry.clear();
            GroomingYsm.clear();
            resetStroke();
            pendingReady = null;
            lastHeartbeat = -100L;
            lastRotationSend = -100L;
            captured = -100L;
            world = minecraft.field_1687;
        }
        // The key queue is drained completely, sending action 0 for each press made with no screen
        // open.
        while (ClientKeyMappings.GROOMING.method_1436()) {
            if (minecraft.field_1724 != null && minecraft.field_1755 == null) send(0);
        }
        if (minecraft.field_1687 == null) return;
        REACTIONS.values().forEach(reactions -> reactions.values().forEach(Response::tick));
        var group = own();
        if (group == null) return;
        GroomingFirstPerson.register();
        rotationTick();
        manifest();
        // Action 5 goes out at least 20 ticks apart; the -100 reset sends it on the first tick of
        // a session.
        if (minecraft.field_1687.method_8510() - lastHeartbeat >= 20L) {
            send(5);
            lastHeartbeat = minecraft.field_1687.method_8510();
        }
        EntityMaid maid = maid(group.maid());
        // A missing or dead maid, or a model that no longer matches the session, sends action 1
        // and skips input handling this tick.
        if (maid == null || !maid.method_5805() || !GroomingSession.model(maid).equals(group.model())) {
            send(1);
            return;
        }
        // With the screen open, blocked input or a cursor over the tools releases everything,
        // mouse mode drives tail dragging instead of brushing, and otherwise the brush stroke
        // runs; without the screen, the tool is reported as not the brush.
        if (minecraft.field_1755 instanceof GroomingScreen screen) {
            selectedTool(screen.brushSelected());
            double mouseX = minecraft.field_1729.method_1603() * screen.field_22789 / minecraft.method_22683().method_4480();
            double mouseY = minecraft.field_1729.method_1604() * screen.field_22790 / minecraft.method_22683().method_4507();
            if (inputBlocked() || screen.overTools(mouseX, mouseY)) {
                resetStroke();
                GroomingTails.release();
            } else if (screen.mouseSelected()) {
                resetStroke();
                GroomingTails.update(mouseX, mouseY);
            } else stroke(screen);
        } else {
            selectedTool(false);
            resetStroke();
            GroomingTails.release();
        }
    }

    /**
     * Computes the camera for the grooming screen: a subject point is chosen, kept fixed once
     * geometry is ready, and the eye looks at it with the screen's extra yaw and pitch added.
     */
    public static View view(class_243 eye) {
        GroomingPacket group = own();
        class_310 minecraft = class_310.method_1551();
        if (group == null || !(minecraft.field_1755 instanceof GroomingScreen screen)) return null;
        EntityMaid maid = maid(group.maid());
        if (maid == null) return null;
        double yaw = Math.toRadians(group.yaw() + group.rotation());
        // The subject starts 0.8 above the maid's position in phase 0 and 0.2 otherwise; hair
        // focus shifts it 0.4 along the direction given by the session yaw plus rotation.
        class_243 subject = maid.method_19538().method_1031(0.0D, group.phase() == 0 ? 0.8D : 0.2D, 0.0D);
        if (screen.hairFocus) subject = subject.method_1031(Math.cos(yaw) * 0.4D, 0.0D, Math.sin(yaw) * 0.4D);
        if (group.phase() >= 1 && minecraft.field_1687.method_8510() - captured <= 2L) {
            // With fresh surfaces the subject becomes the average corner of the scalp boxes, or of
            // the tail boxes, falling back to hair boxes when hair focus finds no scalp.
            List<Surface> focus = surfaces.stream()
                    .filter(surface -> screen.hairFocus ? surface.part.startsWith("scalp/")
                            : surface.part.startsWith("tail/"))
                    .toList();
            if (focus.isEmpty() && screen.hairFocus) {
                focus = surfaces.stream().filter(surface -> surface.part.startsWith("hair/")).toList();
            }
            if (!focus.isEmpty()) {
                class_243 sum = class_243.field_1353;
                int count = 0;
                for (var surface : focus) {
                    for (class_243 point : surface.corners) {
                        sum = sum.method_1019(point);
                        count++;
                    }
                }
                subject = sum.method_1021(1.0D / count);
            }
            // Freeze the focus point once geometry is ready so the camera stops following animation
            if (GroomingGeometry.ready(group.maid()) && minecraft.field_1687.method_8510() >= inputAfter) {
                if (!group.session().equals(focusSession) || focusHair != screen.hairFocus) {
                    focusSession = group.session();
                    focusHair = screen.hairFocus;
                    fixedFocus = subject;
                }
                if (fixedFocus != null) subject = fixedFocus;
            }
        }
        if (group.session().equals(focusSession) && focusHair == screen.hairFocus && fixedFocus != null) {
            subject = fixedFocus;
        }
        // The eye is raised by 0.2 unless a block lies in between, in which case it is placed 80%
        // of the way toward the block hit.
        class_243 safeEye = eye.method_1031(0.0D, 0.2D, 0.0D);
        class_3965 surface = minecraft.field_1687.method_17742(new class_3959(eye, safeEye,
                class_3959.class_3960.field_17558, class_3959.class_242.field_1348, minecraft.field_1724));
        if (surface.method_17783() != class_239.class_240.field_1333) {
            safeEye = eye.method_35590(surface.method_17784(), 0.8D);
        }
        class_243 direction = subject.method_1020(safeEye);
        // Yaw is atan2(-dx, dz) in degrees, so a subject straight along +z gives 0 and one along
        // +x gives -90; pitch comes from the vertical part against method_37267 of the direction,
        // clamped to plus or minus 85.
        float yawDegrees = (float) Math.toDegrees(Math.atan2(-direction.field_1352, direction.field_1350))
                + screen.viewYaw();
        float pitch = (float) -Math.toDegrees(Math.atan2(direction.field_1351, direction.method_37267()))
                + screen.viewPitch();
        return new View(safeEye, yawDegrees, class_3532.method_15363(pitch, -85.0F, 85.0F));
    }

    @SubscribeEvent
    public static void hand(RenderHandEvent event) {
        // Hides the hand while the own session's grooming screen is open.
        if (own() != null && class_310.method_1551().field_1755 instanceof GroomingScreen) event.setCanceled(true);
    }

    /**
     * Used here only to enlarge the debug ellipse drawn around each ear.
     */
    public static final float EAR_HIT_RADIUS_SCALE = 1.3F;

    /**
     * Same per-part corner averaging that pick uses for the ears.
     */
    private static Map<String, class_243> earCenters() {
        Map<String, class_243> centers = new HashMap<>();
        Map<String, Integer> counts = new HashMap<>();
        for (Surface surface : surfaces) {
            if (!surface.part.startsWith("ear/")) continue;
            for (class_243 point : surface.corners) {
                centers.merge(surface.part, point, class_243::method_1019);
                counts.merge(surface.part, 1, Integer::sum);
            }
        }
        centers.replaceAll((part, value) -> value.method_1021(1.0D / counts.get(part)));
        return centers;
    }

    /**
     * Maps a world point to screen coordinates by undoing inverse, with y flipped and the depth
     * kept in z; points at or behind the camera (w up to 0.0001) give null.
     */
    private static Vector3f project(class_243 point) {
        class_310 minecraft = class_310.method_1551();
        class_243 position = point.method_1020(camera);
        var clip = new Matrix4f(inverse).invert().transform(
                new Vector4f((float) position.field_1352, (float) position.field_1351, (float) position.field_1350, 1.0F));
        if (clip.w <= 0.0001D) return null;
        return new Vector3f((clip.x / clip.w + 1.0F) * 0.5F * minecraft.method_22683().method_4486(),
                (1.0F - clip.y / clip.w) * 0.5F * minecraft.method_22683().method_4502(), clip.z / clip.w);
    }

    /**
     * Debug overlay: text colour follows the grain direction, the current path is drawn as dots
     * with 15 in-between dots per segment, and each ear gets an ellipse.
     */
    public static void drawEarDebug(class_332 graphics) {
        GroomingPacket group = own();
        int color = GRAIN.direction == BrushGrain.Direction.WITH_GRAIN ? 0xff66ff99
                : GRAIN.direction == BrushGrain.Direction.AGAINST_GRAIN ? 0xffff8888 : 0xffbbbbbb;
        class_327 font = class_310.method_1551().field_1772;
        graphics.method_25303(font, String.format(Locale.ROOT, "progress %.3f / delta %.4f / +%.3f -%.3f",
                debugProgress, GRAIN.delta, GRAIN.forward, GRAIN.reverse), 8, 64, color);
        graphics.method_25303(font, GRAIN.direction + " / pass=" + GRAIN.triggered + " / ticks="
                + (group == null ? 0 : group.validBrushTicks()) + "/400", 8, 76, color);
        if (debugReference != null) {
            List<class_243> pathPoints = debugReference.path.points;
            for (int index = 0; index < pathPoints.size(); index++) {
                var projected = project(pathPoints.get(index));
                if (projected == null) continue;
                graphics.method_25294((int) projected.x - 2, (int) projected.y - 2,
                        (int) projected.x + 2, (int) projected.y + 2, color);
                if (index == 0 || index == pathPoints.size() - 1) {
                    graphics.method_25303(font, index == 0 ? "ROOT" : "TIP",
                            (int) projected.x + 3, (int) projected.y, color);
                }
                if (index > 0) {
                    for (int step = 1; step < 16; step++) {
                        var between = project(pathPoints.get(index - 1)
                                .method_35590(pathPoints.get(index), step / 16.0D));
                        if (between != null) {
                            graphics.method_25294((int) between.x, (int) between.y,
                                    (int) between.x + 1, (int) between.y + 1, color);
                        }
                    }
                }
            }
        }
        for (Map.Entry<String, class_243> entry : earCenters().entrySet()) {
            var center = project(entry.getValue());
            if (center == null) continue;
            float radiusX = 1.0F;
            float radiusY = 1.0F;
            for (Surface surface : surfaces) {
                if (!surface.part.equals(entry.getKey())) continue;
                for (class_243 point : surface.corners) {
                    var projected = project(point);
                    if (projected != null) {
                        // Each radius is the largest projected offset of that ear's corners from
                        // its centre, at least 1 pixel, then scaled by EAR_HIT_RADIUS_SCALE.
                        radiusX = Math.max(radiusX, Math.abs(projected.x - center.x));
                        radiusY = Math.max(radiusY, Math.abs(projected.y - center.y));
                    }
                }
            }
            radiusX *= EAR_HIT_RADIUS_SCALE;
            radiusY *= EAR_HIT_RADIUS_SCALE;
            graphics.method_25294((int) center.x - 2, (int) center.y - 2,
                    (int) center.x + 2, (int) center.y + 2, 0xffffff66);
            for (int index = 0; index < 64; index++) {
                // 64 steps of pi / 32 cover one full turn of the ellipse.
                double angle = index * Math.PI / 32.0D;
                int pixelX = (int) (center.x + Math.cos(angle) * radiusX);
                int pixelY = (int) (center.y + Math.sin(angle) * radiusY);
                graphics.method_25294(pixelX, pixelY, pixelX + 1, pixelY + 1, 0xff66ffcc);
            }
        }
    }

    /**
     * AFTER_SKY runs before entities each frame and refreshes inverse and camera for picking;
     * AFTER_ENTITIES draws the brush marker and, with debug on, the wire boxes.
     */
    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_SKY) {
            inverse = new Matrix4f(event.getProjectionMatrix()).mul(event.getModelViewMatrix()).invert();
            camera = event.getCamera().method_19326();
        }
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES || own() == null) return;
        if (brushPoint != null) GroomingBrushRender.draw(event, brushPoint, brushNormal, brushDirection);
        if (!debug) return;
        EntityMaid maid = maid(own().maid());
        if (maid == null) return;
        class_4587 pose = new class_4587();
        pose.method_22903();
        class_243 camera = event.getCamera().method_19326();
        // Shifting by the negative camera position lets the boxes be given in world coordinates.
        pose.method_22904(-camera.field_1352, -camera.field_1351, -camera.field_1350);
        class_4597.class_4598 source = class_310.method_1551().method_22940().method_23000();
        class_4588 lines = source.getBuffer(class_1921.method_23594());
        class_761.method_22982(pose, lines, maid.method_5829(), 0.0F, 1.0F, 0.0F, 1.0F);
        // A small marker box 0.225 above the maid's position, with the brush point and a point
        // 0.15 along the brush direction marked the same way.
        class_243 siteCenter = maid.method_19538().method_1031(0.0D, 0.225D, 0.0D);
        class_761.method_22982(pose, lines, new class_238(siteCenter, siteCenter).method_1014(0.035D),
                1.0F, 1.0F, 0.0F, 1.0F);
        if (brushPoint != null) {
            class_761.method_22982(pose, lines, new class_238(brushPoint, brushPoint).method_1014(0.02D),
                    1.0F, 0.0F, 0.0F, 1.0F);
            class_243 directionEnd = brushPoint.method_1019(brushDirection.method_1021(0.15D));
            class_761.method_22982(pose, lines, new class_238(directionEnd, directionEnd).method_1014(0.015D),
                    0.0F, 1.0F, 1.0F, 1.0F);
        }
        pose.method_22909();
        // Ends the batch for this line render type so the boxes are drawn now.
        source.method_22994(class_1921.method_23594());
    }
}
