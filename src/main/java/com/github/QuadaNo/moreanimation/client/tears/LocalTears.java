/*
 * Runs the client side of a maid's crying: tear strips drawn from both eyes and drop particles
 * falling from their ends. Server sync packets go through receive into SYNC until the maid entity
 * exists, then set per-reason end times on a State whose enabled flag follows whether any end is
 * still ahead. Each frame, AFTER_SKY opens an entity pass in which renderers call accepts and
 * capture to record head-space paths as candidates. AFTER_ENTITIES turns those candidates into
 * snapshots, and AFTER_PARTICLES draws the strips. Client ticks expire states and spawn drops, and
 * all static state is reset whenever the client world object changes.
 */
package com.github.QuadaNo.moreanimation.client.tears;

import com.github.QuadaNo.moreanimation.client.MaidSurfaceRenderSpace;
import com.github.QuadaNo.moreanimation.compat.animation.MaidAnimationData;
import com.github.QuadaNo.moreanimation.compat.event.CryReason;
import com.github.QuadaNo.moreanimation.compat.event.CryingEvent;
import com.github.QuadaNo.moreanimation.compat.event.FaceInteractionEvent;
import com.github.QuadaNo.moreanimation.compat.network.CryingSyncPacket;
import com.github.QuadaNo.moreanimation.facecake.FaceCakeClient;
import com.github.QuadaNo.moreanimation.moodvfx.ManualCryingPacket;
import com.github.QuadaNo.moreanimation.platform.PacketDistributor;
import com.github.QuadaNo.moreanimation.platform.client.ClientTickEvent;
import com.github.QuadaNo.moreanimation.platform.client.InputEvent;
import com.github.QuadaNo.moreanimation.platform.client.RenderGuiEvent;
import com.github.QuadaNo.moreanimation.platform.client.RenderLevelStageEvent;
import com.github.QuadaNo.moreanimation.platform.event.SubscribeEvent;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1921;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_638;
import net.minecraft.class_703;
import net.minecraft.class_746;

import org.joml.Matrix4f;
import org.lwjgl.glfw.GLFW;

public final class LocalTears {
    /**
     * Ticks for a tear strip to reach full length after its state starts; growth(4) is 0.5.
     */
    public static final int GROW_TICKS = 8;
    /**
     * Ticks a stopped state keeps fading before tick removes it; fade(3) is 0.5.
     */
    public static final int FADE_TICKS = 6;
    /**
     * Ticks between drops from one eye.
     */
    public static final int DROP_INTERVAL = 10;
    /**
     * A snapshot older than this many local ticks stops drops until a new one is captured.
     */
    public static final int SNAPSHOT_MAX_AGE = 2;
    public static final float DROP_SCALE = 0.25F;
    private static final class_2960 TEXTURE = class_2960.method_60655("moreanimation",
            "textures/effect/tear.png");

    /**
     * Identifies which renderer and which model revision produced an anchor; a change of key
     * throws away the stored snapshot.
     */
    public record ModelKey(String backend, Object runtime, Object texture, Object revision) {
    }

    /**
     * World-space anchor from one capture: two eye paths, half-strip width and up vectors, the
     * maid position at capture, and the tick and frame it belongs to.
     */
    private record Snapshot(ModelKey key, TearProfile profile, class_243[][] path, class_243 width, class_243 up,
                            class_243 entityPosition, int light, long tick, long frame) {
    }

    private record Candidate(ModelKey key, TearProfile profile, Snapshot snapshot) {
    }

    /**
     * Per-maid crying state, which records the model, form and Ysm identity at creation so tick
     * can drop it once any of them changes.
     */
    private static final class State {
        final EntityMaid maid;
        final String model;
        final boolean ysm;
        final String ysmModel;
        final String ysmTexture;
        final int form;
        final long start;
        /**
         * One drop timer per eye. Eye 0 first drips GROW_TICKS after start and eye 1 five ticks
         * later, so the eyes alternate.
         */
        final long[] nextDrop;
        boolean enabled = true;
        boolean warnedUnsupported;
        /**
         * End times by reason, compared against world.method_8510(), not against the local ticks
         * counter.
         */
        final EnumMap<CryReason, Long> automatic = new EnumMap<>(CryReason.class);
        /**
         * Local tick at which enabled last went false, used for the fade.
         */
        long stopped;
        ModelKey key;
        Snapshot snapshot;

        State(EntityMaid maid, long now) {
            this.maid = maid;
            this.model = maid.getModelId();
            this.form = MaidAnimationData.formMode(maid);
            this.start = now;
            this.ysm = maid.isYsmModel();
            this.ysmModel = maid.getYsmModelId();
            this.ysmTexture = maid.getYsmModelTexture();
            this.nextDrop = new long[] { now + GROW_TICKS, now + GROW_TICKS + 5 };
        }
    }

    private record Pending(CryingSyncPacket packet, long received) {
    }

    private record ManualRequest(boolean enabled, long tick) {
    }

    /**
     * Unanswered manual toggles, by maid; entries expire after 40 local ticks.
     */
    private static final Map<UUID, ManualRequest> MANUAL_REQUESTS = new HashMap<>();
    /**
     * Sync packets waiting for their entity, keyed by maid and reason, so a newer packet for the
     * same pair replaces the older one.
     */
    private static final Map<String, Pending> SYNC = new HashMap<>();
    private static final Map<UUID, State> STATES = new HashMap<>();

    /**
     * Packets for another dimension are dropped. So are packets with a nonzero end that is already
     * reached or earlier than their start; an end of 0 means stop.
     */
    public static void receive(CryingSyncPacket packet) {
        checkWorld();
        if (world == null || !world.method_27983().method_29177().equals(packet.dimension())) return;
        if (packet.end() != 0L && (packet.end() <= world.method_8510() || packet.end() < packet.start())) return;
        // Crude bound: past 256 pending entries all of them are discarded at once.
        if (SYNC.size() > 256) SYNC.clear();
        SYNC.put(packet.maid() + "/" + packet.reason(), new Pending(packet, ticks));
        applySync();
    }

    private static void applySync() {
        Iterator<Pending> iterator = SYNC.values().iterator();
        while (iterator.hasNext()) {
            Pending pending = iterator.next();
            CryingSyncPacket packet = pending.packet();
            // A packet whose entity has not loaded within 40 local ticks is given up.
            if (ticks - pending.received() > 40L) {
                iterator.remove();
                continue;
            }
            // Keep the packet until its entity has been loaded on the client
            if (!(world.method_8469(packet.entityId()) instanceof EntityMaid maid)) continue;
            iterator.remove();
            // The entity id may now refer to a different maid, or the model may have changed since
            // sending, so such packets are consumed without effect.
            if (!maid.method_5667().equals(packet.maid()) || !maid.method_5805()
                    || !CryingEvent.model(maid).equals(packet.model())) continue;
            // Any server answer for MANUAL settles the pending toggle, so the next toggle reads
            // the real state.
            if (packet.reason() == CryReason.MANUAL) MANUAL_REQUESTS.remove(packet.maid());
            State state = STATES.get(maid.method_5667());
            if (packet.end() == 0L) {
                if (state != null) {
                    state.automatic.remove(packet.reason());
                    refresh(state);
                }
                continue;
            }
            // A disabled state still fading out is replaced by a fresh one, so the tears grow
            // again from zero.
            if (state == null || !state.enabled) {
                state = new State(maid, ticks);
                STATES.put(maid.method_5667(), state);
            }
            state.automatic.put(packet.reason(), packet.end());
            refresh(state);
        }
    }

    /**
     * Sets enabled to whether any reason's end is still ahead of the world's method_8510 value,
     * and records the stop tick only on an enabled-to-disabled change.
     */
    private static void refresh(State state) {
        boolean next = state.automatic.values().stream()
                .anyMatch(end -> end > world.method_8510());
        if (state.enabled && !next) state.stopped = ticks;
        state.enabled = next;
    }

    /**
     * Anchors captured during the current frame's entity pass; they are committed or discarded at
     * AFTER_ENTITIES.
     */
    private static final Map<UUID, Candidate> PENDING = new HashMap<>();
    /**
     * Projection seen at AFTER_SKY, used by accepts to tell the main world render from other
     * renders.
     */
    private static final Matrix4f PROJECTION = new Matrix4f();
    private static class_638 world;
    /**
     * Local counter that advances only on unpaused client ticks; drop timers, fades and request
     * ages use it.
     */
    private static long ticks;
    private static long frame;
    private static long drawnFrame = -1L;
    private static boolean entityPass;
    private static boolean debug;

    /**
     * Keeps the ticks and frame counters, so ages measured in them stay consistent across a reset.
     */
    public static void clear() {
        STATES.clear();
        PENDING.clear();
        SYNC.clear();
        MANUAL_REQUESTS.clear();
        world = null;
        entityPass = false;
        debug = false;
    }

    /**
     * Rebuilds every state with a new start tick and keeps its reasons, so the tears regrow and
     * any stored key and snapshot are dropped.
     */
    public static void reload() {
        if (world == null) return;
        STATES.replaceAll((id, old) -> {
            State fresh = new State(old.maid, ticks);
            fresh.automatic.putAll(old.automatic);
            refresh(fresh);
            return fresh;
        });
        PENDING.clear();
    }

    /**
     * True only while a MANUAL end is still ahead of the world's method_8510 value.
     */
    private static boolean manual(State state) {
        return state != null && state.automatic.getOrDefault(CryReason.MANUAL, 0L) > world.method_8510();
    }

    /**
     * Any change of the client world object, including to null, clears all tear and face feedback
     * state before the new world is stored.
     */
    private static void checkWorld() {
        class_638 level = class_310.method_1551().field_1687;
        if (world != level) {
            clear();
            FaceInteractionEvent.clearClientFeedback();
            world = level;
        }
    }

    public static boolean hasStates() {
        return !STATES.isEmpty();
    }

    public static boolean enabled(int id) {
        checkWorld();
        if (world == null || !(world.method_8469(id) instanceof EntityMaid maid)) return false;
        State state = STATES.get(maid.method_5667());
        return manual(state);
    }

    /**
     * Sends a request only for a live maid whose method_6139 matches the player and whose
     * method_5858 from the player is at most 256; otherwise it shows the invalid message.
     */
    public static void toggle(int id) {
        checkWorld();
        class_310 mc = class_310.method_1551();
        if (world == null || mc.field_1724 == null || !(world.method_8469(id) instanceof EntityMaid maid)
                || !maid.method_5805() || maid.method_31481()
                || !mc.field_1724.method_5667().equals(maid.method_6139())
                || mc.field_1724.method_5858(maid) > 256.0) {
            message("invalid");
            return;
        }
        State state = STATES.get(maid.method_5667());
        ManualRequest pending = MANUAL_REQUESTS.get(maid.method_5667());
        // A recent unanswered request decides the next state, so quick repeated toggles alternate
        boolean enable = pending != null && ticks - pending.tick() < 40L ? !pending.enabled() : !manual(state);
        MANUAL_REQUESTS.put(maid.method_5667(), new ManualRequest(enable, ticks));
        PacketDistributor.sendToServer(new ManualCryingPacket(id, maid.method_5667(),
                world.method_27983().method_29177(), enable));
        message(enable ? "on" : "off");
    }

    private static void message(String key) {
        class_746 player = class_310.method_1551().field_1724;
        if (player != null) {
            player.method_7353(class_2561.method_43471("message.moreanimation.tears." + key), true);
        }
    }

    /**
     * Only maids with a State are accepted, so renderers skip anchor work for maids that are not
     * crying.
     */
    public static boolean accepts(EntityMaid maid, class_4597 buffer) {
        class_310 mc = class_310.method_1551();
        // Only the main world entity pass, recognised by its buffer source and projection
        return entityPass && MaidSurfaceRenderSpace.worldPass() && maid.method_37908() == world && !maid.method_5767()
                && STATES.containsKey(maid.method_5667()) && buffer == mc.method_22940().method_23000()
                && PROJECTION.equals(RenderSystem.getProjectionMatrix(), 0.0001F);
    }

    /**
     * Turns a head matrix into world-space eye paths for this frame. A null profile or matrix
     * still records a candidate without a snapshot, which AFTER_ENTITIES treats as unsupported.
     */
    public static void capture(EntityMaid maid, ModelKey key, TearProfile profile, Matrix4f head,
                               int light) {
        if (!entityPass || maid.method_37908() != world || !STATES.containsKey(maid.method_5667())) return;
        Candidate previous = PENDING.get(maid.method_5667());
        // Keeps the first candidate of each backend in a frame; a ysm candidate is never replaced,
        // and a later ysm capture replaces one from another backend.
        if (previous != null && (previous.key.backend.equals("ysm") || previous.key.backend.equals(key.backend)))
            return;
        Snapshot snapshot = null;
        if (profile != null && head != null && head.isFinite()) {
            class_243 origin = MaidSurfaceRenderSpace.world(head.transformPosition(new org.joml.Vector3f()));
            // The anchor is discarded when its origin's method_1025 from the maid position is 25.0
            // or more, which guards against matrices from some other render.
            if (origin.method_1025(maid.method_19538()) < 25.0) {
                class_243[][] points = new class_243[2][profile.points()];
                for (int eye = 0; eye < 2; eye++) {
                    for (int i = 0; i < points[eye].length; i++) {
                        points[eye][i] = MaidSurfaceRenderSpace.world(
                                head.transformPosition(profile.point(eye, i)));
                    }
                }
                // Width is the head's x axis scaled to profile.width() / 16 in world space; draw
                // uses half of it on each side of the path.
                class_243 width = MaidSurfaceRenderSpace.world(head.transformPosition(
                        new org.joml.Vector3f(profile.width() / 16.0F, 0.0F, 0.0F))).method_1020(origin);
                // Up is the head's y axis after method_1029, and tick reads its y part to judge
                // the head's tilt.
                class_243 up = MaidSurfaceRenderSpace.world(head.transformPosition(
                        new org.joml.Vector3f(0.0F, 1.0F, 0.0F))).method_1020(origin).method_1029();
                snapshot = new Snapshot(key, profile, points, width, up, maid.method_19538(), light, ticks, frame);
            }
        }
        PENDING.put(maid.method_5667(), new Candidate(key, profile, snapshot));
    }

    @SubscribeEvent
    public static void stage(RenderLevelStageEvent event) {
        checkWorld();
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_SKY) {
            frame++;
            PENDING.clear();
            entityPass = true;
            // Starts a frame; accepts compares later projections with this one to within 0.0001.
            PROJECTION.set(RenderSystem.getProjectionMatrix());
        } else if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
            entityPass = false;
            for (Map.Entry<UUID, Candidate> entry : PENDING.entrySet()) {
                State state = STATES.get(entry.getKey());
                if (state == null) continue;
                Candidate candidate = entry.getValue();
                // A missing profile or snapshot, or a key different from the stored one, clears
                // the snapshot. On a key change the new key is stored, so the following frame's
                // matching candidate is accepted again.
                if (candidate.profile == null || candidate.snapshot == null
                        || (state.key != null && !state.key.equals(candidate.key))) {
                    state.key = candidate.key;
                    state.snapshot = null;
                    if (manual(state) && !state.warnedUnsupported) {
                        message(candidate.profile == null ? "unsupported" : "changed");
                    }
                    // Set even when nothing was shown, so the warning appears at most once per
                    // state.
                    state.warnedUnsupported = true;
                    continue;
                }
                state.key = candidate.key;
                state.snapshot = candidate.snapshot;
            }
            PENDING.clear();
        } else if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_PARTICLES && drawnFrame != frame) {
            drawnFrame = frame;
            draw(event);
        } else if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_LEVEL) {
            entityPass = false;
        }
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        checkWorld();
        class_310 mc = class_310.method_1551();
        if (world == null || mc.method_1493()) return;
        ticks++;
        applySync();
        MANUAL_REQUESTS.values().removeIf(request -> ticks - request.tick() > 40L);
        Iterator<State> iterator = STATES.values().iterator();
        while (iterator.hasNext()) {
            State state = iterator.next();
            EntityMaid maid = state.maid;
            // Any change of life, removal, world, entity mapping, model, form or Ysm identity ends
            // the state at once, with no fade.
            if (!maid.method_5805() || maid.method_31481() || maid.method_37908() != world
                    || world.method_8469(maid.method_5628()) != maid || mc.field_1724 == null
                    || !state.model.equals(maid.getModelId()) || state.form != MaidAnimationData.formMode(maid)
                    || state.ysm != maid.isYsmModel()
                    || !state.ysmModel.equals(maid.getYsmModelId())
                    || !state.ysmTexture.equals(maid.getYsmModelTexture())) {
                iterator.remove();
                continue;
            }
            state.automatic.values().removeIf(end -> end <= world.method_8510());
            refresh(state);
            if (!state.enabled) {
                // A disabled state stays for FADE_TICKS so draw can fade it out, then it is
                // removed.
                if (ticks - state.stopped >= FADE_TICKS) iterator.remove();
                continue;
            }
            // A state with no key 40 ticks after start has never been captured by a renderer, so
            // it shows the unsupported message once while manual crying is active.
            if (state.key == null && ticks - state.start > 40L) {
                if (manual(state) && !state.warnedUnsupported) message("unsupported");
                state.warnedUnsupported = true;
                continue;
            }
            Snapshot snapshot = state.snapshot;
            // Drops pause when the snapshot is stale or missing, the maid is method_5767, the maid
            // moved more than 0.16 by method_1025 since capture, or the up vector's y is below
            // 0.5.
            if (!fresh(snapshot, ticks) || maid.method_5767()
                    || snapshot.entityPosition.method_1025(maid.method_19538()) > 0.16
                    || snapshot.up.field_1351 < 0.5) {
                // Pausing pushes both timers ahead and keeps the five-tick offset, so eye 0 drips
                // first when drops resume.
                state.nextDrop[0] = ticks + DROP_INTERVAL;
                state.nextDrop[1] = ticks + DROP_INTERVAL + 5L;
                continue;
            }
            for (int eye = 0; eye < 2; eye++) {
                if (due(state.enabled, ticks, state.nextDrop[eye])) {
                    // Each drop spawns at the last point of that eye's path with a slow downward
                    // velocity, tinted blue, scaled by DROP_SCALE and given a lifetime of 30.
                    class_243 point = snapshot.path[eye][snapshot.path[eye].length - 1];
                    class_703 particle = mc.field_1713.method_3056(class_2398.field_20537, point.field_1352,
                            point.field_1351, point.field_1350, 0.0, -0.015, 0.0);
                    if (particle != null) {
                        particle.method_34753(0.0, -0.015, 0.0);
                        particle.method_3084(0.3F, 0.65F, 0.95F);
                        particle.method_3087(DROP_SCALE);
                        particle.method_3077(30);
                    }
                    state.nextDrop[eye] = ticks + DROP_INTERVAL;
                }
            }
        }
    }

    /**
     * Rejects a snapshot whose tick is ahead of now, as well as one older than SNAPSHOT_MAX_AGE;
     * for example, one from tick 100 is fresh through tick 102.
     */
    static boolean fresh(Snapshot snapshot, long now) {
        return snapshot != null && now - snapshot.tick <= SNAPSHOT_MAX_AGE && now >= snapshot.tick;
    }

    public static boolean due(boolean enabled, long now, long next) {
        return enabled && now >= next;
    }

    /**
     * Clamped to 0..1, so an age below zero gives 0 and an age of GROW_TICKS or more gives 1.
     */
    public static float growth(double age) {
        return (float) class_3532.method_15350(age / GROW_TICKS, 0.0, 1.0);
    }

    public static float fade(double age) {
        return (float) class_3532.method_15350(1.0 - age / FADE_TICKS, 0.0, 1.0);
    }

    /**
     * Draws each state's strips as camera-relative quads in one translucent batch with the tear
     * texture.
     */
    private static void draw(RenderLevelStageEvent event) {
        class_310 mc = class_310.method_1551();
        if (STATES.isEmpty()) return;
        class_1921 type = class_1921.method_23580(TEXTURE);
        class_4597.class_4598 buffer = mc.method_22940().method_23000();
        class_4588 v = buffer.getBuffer(type);
        Matrix4f matrix = event.getPoseStack().method_23760().method_23761();
        class_243 camera = event.getCamera().method_19326();
        // Adds the partial tick so growth, fade and the flicker advance smoothly between ticks.
        double now = ticks + event.getPartialTick().method_60637(false);
        for (State state : STATES.values()) {
            Snapshot snapshot = state.snapshot;
            // Only draw anchors captured during this frame's entity pass
            if (snapshot == null || snapshot.frame != frame) continue;
            // An enabled state has alpha 1 before the flicker; a disabled one uses fade of its
            // time since stop.
            float length = growth(now - state.start);
            float alpha = state.enabled ? 1.0F : fade(now - state.stopped);
            // The flicker keeps alpha between 0.75 and 0.81 before fading.
            alpha *= 0.78F + 0.03F * (float) Math.sin(now * 0.25);
            if (alpha <= 0.0F) continue;
            for (int eye = 0; eye < 2; eye++) {
                class_243[] points = snapshot.path[eye];
                double total = 0.0;
                for (int i = 1; i < points.length; i++) total += points[i].method_1022(points[i - 1]);
                // Shows the path from its first point up to a share of total length equal to
                // growth. For example, with total 0.2 and length 0.5, available is 0.1; with
                // segments of 0.06 and 0.08, the first is drawn in full and the second to
                // 0.04/0.08 = 0.5 of its length.
                double available = total * length;
                double traveled = 0.0;
                // The loop stops once traveled reaches available, so segments past the visible
                // length are not drawn.
                for (int i = 1; i < points.length && available > traveled; i++) {
                    class_243 a = points[i - 1];
                    class_243 b = points[i];
                    double size = a.method_1022(b);
                    // Cut the last visible segment short while the tear is still growing
                    b = a.method_35590(b, Math.min(1.0, (available - traveled) / Math.max(size, 1.0E-8)));
                    // Each segment becomes a quad spanning half the width on each side of the
                    // path.
                    class_243 half = snapshot.width.method_1021(0.5);
                    quad(v, matrix, camera, a.method_1020(half), a.method_1019(half), b.method_1019(half),
                            b.method_1020(half), alpha, snapshot.light, 1.0F, 1.0F, 1.0F);
                    traveled += size;
                }
                // Debug markers: a small square at every path point, red for the first, green for
                // the last and blue in between.
                if (debug) {
                    for (int i = 0; i < points.length; i++) {
                        class_243 p = points[i];
                        class_243 x = snapshot.width.method_1021(0.12);
                        class_243 y = snapshot.up.method_1021(snapshot.width.method_1033() * 0.12);
                        quad(v, matrix, camera, p.method_1020(x).method_1019(y), p.method_1019(x).method_1019(y),
                                p.method_1019(x).method_1020(y), p.method_1020(x).method_1020(y), 1.0F,
                                snapshot.light,
                                i == 0 ? 1.0F : 0.0F,
                                i == points.length - 1 ? 1.0F : 0.0F,
                                i > 0 && i < points.length - 1 ? 1.0F : 0.0F);
                    }
                }
            }
        }
        // Ends the batch for this type here, while the event's matrix still applies.
        buffer.method_22994(type);
    }

    /**
     * The corners get UVs (0,0), (1,0), (1,1), (0,1) in order, and each is made relative to the
     * camera before being written.
     */
    private static void quad(class_4588 v, Matrix4f m, class_243 camera, class_243 a, class_243 b,
                             class_243 c, class_243 d, float alpha, int light, float r, float g, float blue) {
        vertex(v, m, a.method_1020(camera), 0.0F, 0.0F, alpha, light, r, g, blue);
        vertex(v, m, b.method_1020(camera), 1.0F, 0.0F, alpha, light, r, g, blue);
        vertex(v, m, c.method_1020(camera), 1.0F, 1.0F, alpha, light, r, g, blue);
        vertex(v, m, d.method_1020(camera), 0.0F, 1.0F, alpha, light, r, g, blue);
    }

    /**
     * Uses a fixed overlay value and a fixed normal of (0, 0, -1) for every vertex.
     */
    private static void vertex(class_4588 v, Matrix4f m, class_243 p, float u, float t, float alpha,
                               int light, float r, float g, float b) {
        v.method_22918(m, (float) p.field_1352, (float) p.field_1351, (float) p.field_1350)
                .method_22915(r, g, b, alpha).method_22913(u, t).method_22922(class_4608.field_21444)
                .method_60803(light).method_22914(0.0F, 0.0F, -1.0F);
    }

    @SubscribeEvent
    public static void key(InputEvent.Key event) {
        if (FaceCakeClient.debugKeyActive()) return;
        // F8 toggles debug only when field_1755 is null, some state exists and the face cake's
        // debug key is not active.
        if (event.getKey() == GLFW.GLFW_KEY_F8 && event.getAction() == GLFW.GLFW_PRESS
                && class_310.method_1551().field_1755 == null && !STATES.isEmpty()) {
            debug = !debug;
        }
    }

    /**
     * Lists one line per state that has a snapshot, 12 pixels apart from y 8, naming the profile,
     * backend and head bone.
     */
    @SubscribeEvent
    public static void hud(RenderGuiEvent.Post event) {
        if (!debug) return;
        class_310 mc = class_310.method_1551();
        int y = 8;
        for (State state : STATES.values()) {
            if (state.snapshot == null) continue;
            event.getGuiGraphics().method_27535(mc.field_1772, class_2561.method_43469("gui.moreanimation.tears.debug",
                            state.maid.method_5477(), state.snapshot.profile.id(), state.key.backend(),
                            state.snapshot.profile.head()),
                    8, y, 0xBCEEFF);
            y += 12;
        }
    }
}
