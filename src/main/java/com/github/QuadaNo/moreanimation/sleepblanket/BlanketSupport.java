/*
 * Keeps client-side blanket contour state for sleeping maids, one State per maid UUID, built from
 * blanket entities that join a level whose field_9236 flag is set. tick rebuilds that set from
 * visible markers and drops stale models, and stage opens each frame at AFTER_SKY and closes the
 * entity pass at AFTER_ENTITIES or AFTER_LEVEL. Callers gate capture with accepts and
 * wantsCapture, then report through capture or captureFailure. Those rely on wantsCapture having
 * stamped State.started, since the time budget is measured from that stamp. capture turns the
 * corners into bed-local parts, checks them, and rebuilds and bakes a mesh unless the pose is
 * unchanged and settled. The mesh, drawMesh, fallback, frame and status readers hand the results
 * back, and any change of the client level object drops all state.
 */
package com.github.QuadaNo.moreanimation.sleepblanket;

import com.github.QuadaNo.moreanimation.platform.client.ClientTickEvent;
import com.github.QuadaNo.moreanimation.platform.client.RegisterClientReloadListenersEvent;
import com.github.QuadaNo.moreanimation.platform.client.RenderLevelStageEvent;
import com.github.QuadaNo.moreanimation.platform.event.EntityJoinLevelEvent;
import com.github.QuadaNo.moreanimation.platform.event.SubscribeEvent;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_4013;
import net.minecraft.class_4597;
import net.minecraft.class_638;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.slf4j.Logger;

/**
 * 客户端调度：按帧预算捕获女仆睡姿，构建并缓存被面轮廓网格。
 */
public final class BlanketSupport {
    /**
     * capture needs at least one valid HEAD part and one valid part of any other role. IGNORE
     * parts are skipped and TAIL parts are also counted for the status text.
     */
    public enum Role {
        HEAD, BODY, TAIL, IGNORE
    }

    /**
     * The compact constructor replaces corners with an unmodifiable copy. capture and samePose
     * only work with parts that have exactly 8 corners.
     */
    public record Part(String bone, Role role, List<class_243> corners) {
        public Part {
            corners = List.copyOf(corners);
        }
    }

    /**
     * A snapshot of one accepted capture whose parts are in bed-local coordinates, stamped with
     * the world tick and the frame generation.
     */
    public record Frame(BlanketBed bed, String backend, String modelId,
                        List<Part> parts, long tick, long generation) {
        public Frame {
            parts = List.copyOf(parts);
        }
    }

    private static final Logger LOG = LogUtils.getLogger();
    /**
     * The smallest gap, in world ticks, between capture attempts, used for the closest distance
     * tier.
     */
    public static final int CAPTURE_INTERVAL = 2;
    /**
     * A state whose maid has not passed wantsCapture for more than this many ticks has its model
     * released in tick.
     */
    public static final int MAX_AGE = 200;
    /**
     * If a capture reports more parts than this, every part is skipped, so the capture falls back
     * as missing a head.
     */
    public static final int MAX_PARTS = 2048;
    /**
     * Capture time allowed per frame, 2 ms. It is summed from State.started to the end of capture
     * or captureFailure.
     */
    private static final long FRAME_BUDGET_NANOS = 2_000_000;
    /**
     * The limit for method_1025 between matching corners or mesh points. 9.0e-6 is 0.003 squared.
     */
    private static final double POSE_EPSILON_SQR = 9.0e-6;
    private static final double MAX_DISTANCE_SQR = 4096.0;
    /**
     * Blanket entities keyed by their own method_5667 id, not by maid id.
     */
    private static final Map<UUID, SleepBlanketEntity> MARKERS = new HashMap<>();
    /**
     * Keyed by the maid id from SleepBlanketEntity.maidId. Entries exist only while a visible
     * marker names that maid.
     */
    private static final Map<UUID, State> STATES = new HashMap<>();
    /**
     * Copied at AFTER_SKY, so accepts can reject draws made under any other projection.
     */
    private static final Matrix4f PROJECTION = new Matrix4f();
    private static class_638 world;
    /**
     * True only between AFTER_SKY and the next AFTER_ENTITIES or AFTER_LEVEL stage.
     */
    private static boolean entityPass;
    /**
     * Goes up once per AFTER_SKY, so it counts frames. wantsCapture compares it with
     * State.seenFrame.
     */
    private static long generation;
    private static int frameCaptures;
    private static long frameNanos;
    /**
     * The counters from here down add up across frames and are zeroed only when the level object
     * changes.
     */
    private static long captures;
    private static long builds;
    private static long reuses;
    private static long captureNanos;
    private static long buildNanos;
    private static long drawNanos;
    private static long drawCalls;

    /**
     * Owns the model handle passed to YsmBlanketPoseCapture.release, along with the last frame,
     * its mesh and the baked draw data for one maid.
     */
    private static final class State {
        final SleepBlanketEntity blanket;
        Object model;
        String modelId = "";
        String status = "";
        /**
         * Starting at -100 makes the first attempt due at once, because now minus -100 is at least
         * the interval whenever now is 0 or more and the interval is 100 or less.
         */
        long attempt = -100;
        long captured = -100;
        long lastLog = -100;
        long statusLog = -100;
        /**
         * Starting this far back means a new state does not count as recently seen in the priority
         * loop of wantsCapture.
         */
        long seenTick = -1000;
        long seenFrame = -1000;
        /**
         * Until this tick, an unchanged pose still rebuilds the mesh so that BlanketSurface.build
         * can keep refining from the previous mesh.
         */
        long settleUntil;
        long started;
        int interval = CAPTURE_INTERVAL;
        boolean fallback;
        Frame frame;
        BlanketSurface.Mesh mesh;
        BlanketDrawMesh draw;

        State(SleepBlanketEntity blanket) {
            this.blanket = blanket;
        }

        /**
         * Keeps blanket, modelId, seenTick and captured. attempt is reset so the next wantsCapture
         * can capture at once.
         */
        void release() {
            YsmBlanketPoseCapture.release(model);
            model = null;
            frame = null;
            mesh = null;
            draw = null;
            attempt = -100;
            fallback = false;
            status = "";
        }
    }

    /**
     * Compares the client's current level with the cached one. On any change, including to or from
     * null, it releases and clears every state, marker, pose cache and metric.
     */
    private static void world() {
        class_638 next = class_310.method_1551().field_1687;
        if (next != world) {
            for (State state : STATES.values()) {
                state.release();
            }
            STATES.clear();
            MARKERS.clear();
            entityPass = false;
            world = next;
            BlanketPoseCapture.clear();
            YsmBlanketPoseCapture.clear();
            drawCalls = drawNanos = buildNanos = captureNanos = 0;
            reuses = builds = captures = 0;
        }
    }

    @SubscribeEvent
    public static void joined(EntityJoinLevelEvent event) {
        // world() runs first so that a level switch detected later cannot wipe out a marker that
        // was just recorded.
        if (event.getLevel().field_9236 && event.getEntity() instanceof SleepBlanketEntity blanket) {
            world();
            MARKERS.put(blanket.method_5667(), blanket);
        }
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        world();
        if (world == null) {
            return;
        }
        // Drops markers whose method_31481 is true or that belong to a different level.
        MARKERS.values().removeIf(e -> e.method_31481() || e.method_37908() != world);
        HashSet<UUID> active = new HashSet<>();
        for (SleepBlanketEntity blanket : MARKERS.values()) {
            if (!blanket.blanketVisible()) {
                continue;
            }
            // Markers with no maid id are ignored. A state is replaced, with its model released,
            // whenever its maid id now maps to a different blanket entity.
            blanket.maidId().ifPresent(id -> {
                active.add(id);
                State old = STATES.get(id);
                if (old == null || old.blanket != blanket) {
                    if (old != null) {
                        old.release();
                    }
                    STATES.put(id, new State(blanket));
                }
            });
        }
        // Removes states whose maid has no visible marker this tick.
        Iterator<Map.Entry<UUID, State>> iterator = STATES.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, State> entry = iterator.next();
            if (!active.contains(entry.getKey())) {
                entry.getValue().release();
                iterator.remove();
            }
        }
        // Only the model and its derived data are released here. The State itself stays so a later
        // capture can start over.
        long now = world.method_8510();
        for (State state : STATES.values()) {
            if (state.model != null
                    && (!BlanketRenderConfig.RENDER.get() || now - state.seenTick > MAX_AGE)) {
                state.release();
            }
        }
    }

    @SubscribeEvent
    public static void stage(RenderLevelStageEvent event) {
        world();
        // Each AFTER_SKY begins a new frame: it resets the per-frame capture count and time and
        // records the projection that accepts compares against.
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_SKY) {
            generation++;
            frameCaptures = 0;
            frameNanos = 0;
            entityPass = true;
            PROJECTION.set(RenderSystem.getProjectionMatrix());
        } else if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_ENTITIES
                || event.getStage() == RenderLevelStageEvent.Stage.AFTER_LEVEL) {
            entityPass = false;
        }
    }

    /**
     * All checks must hold: rendering and contour enabled, inside the entity pass, maid in the
     * cached level, alive and passing method_6113, not method_5767, not removed, has a state, the
     * buffer source is the same object as mc.method_22940().method_23000(), and the projection
     * matches the AFTER_SKY copy within 1.0e-4.
     */
    public static boolean accepts(EntityMaid maid, class_4597 buffers) {
        class_310 mc = class_310.method_1551();
        return BlanketRenderConfig.RENDER.get() && BlanketRenderConfig.CONTOUR.get() && entityPass
                && maid.method_37908() == world && maid.method_5805() && maid.method_6113() && !maid.method_5767()
                && !maid.method_31481() && STATES.containsKey(maid.method_5667())
                && buffers == mc.method_22940().method_23000()
                && PROJECTION.equals(RenderSystem.getProjectionMatrix(), 1.0e-4F);
    }

    public static boolean wantsCapture(EntityMaid maid, Object model, String modelId) {
        State state = STATES.get(maid.method_5667());
        // The maid must also be inside the bed recorded by its blanket.
        if (state == null || !BlanketRenderConfig.CONTOUR.get() || !entityPass
                || maid.method_37908() != world || !state.blanket.blanketVisible()
                || !state.blanket.bed().contains(maid)) {
            return false;
        }
        class_243 camera = class_310.method_1551().field_1773.method_19418().method_19326();
        double distance = maid.method_19538().method_1025(camera);
        if (distance > MAX_DISTANCE_SQR) {
            return false;
        }
        // A different model object or model id throws away all cached geometry, so poses from two
        // models are never compared.
        if (state.model != model || !Objects.equals(state.modelId, modelId)) {
            state.release();
            state.model = model;
            state.modelId = modelId;
        }
        long now = world.method_8510();
        // seenTick and seenFrame are updated before the interval check, so a maid that is refused
        // here still counts as seen for MAX_AGE and for priority.
        state.seenTick = now;
        state.seenFrame = generation;
        // Farther maids are captured less often. For example, a method_1025 value of 300 gives
        // tier 6, and with INTERVAL set to 4 the interval is max(4, 6) = 6 ticks.
        state.interval = Math.max(BlanketRenderConfig.INTERVAL.get(),
                distance > 1024 ? 12 : distance > 256 ? 6 : CAPTURE_INTERVAL);
        if (state.model == model && now - state.attempt < state.interval) {
            return false;
        }
        // Refuses once PER_FRAME captures have started this frame or the accumulated capture time
        // reaches 2 ms.
        if (frameCaptures >= BlanketRenderConfig.PER_FRAME.get() || frameNanos >= FRAME_BUDGET_NANOS) {
            return false;
        }
        // 其他同样到期且更久未捕获的女仆优先
        for (State other : STATES.values()) {
            // For example, if A last attempted at tick 10 and B at tick 14, and both are due at
            // tick 20 and seen within 2 frames, B is refused and A goes first. Equal attempts do
            // not block each other.
            if (other == state || generation - other.seenFrame > 2
                    || now - other.attempt < other.interval) {
                continue;
            }
            if (other.attempt < state.attempt) {
                return false;
            }
        }
        // started is read by capture or captureFailure to charge this capture's time to the frame
        // budget.
        state.attempt = now;
        state.started = System.nanoTime();
        frameCaptures++;
        captures++;
        return true;
    }

    public static void capture(EntityMaid maid, Object model, String backend, String modelId, List<Part> parts) {
        State state = STATES.get(maid.method_5667());
        // A mismatch returns before the try, so no time is charged for that capture.
        if (state == null || state.model != model || maid.method_37908() != world || !entityPass) {
            return;
        }
        try {
            ArrayList<Part> local = new ArrayList<>();
            boolean head = false;
            boolean body = false;
            int tails = 0;
            // If there are too many parts, local stays empty, head stays false, and the capture
            // ends in the missing-head fallback.
            if (parts.size() <= MAX_PARTS) {
                for (Part part : parts) {
                    if (part.role() == Role.IGNORE || part.corners().size() != 8) {
                        continue;
                    }
                    ArrayList<class_243> corners = new ArrayList<>(8);
                    boolean valid = true;
                    for (class_243 point : part.corners()) {
                        // A single corner that is not finite or lies outside x within ±4, y in
                        // [-0.5, 5] or z in [-3, 5] in bed-local space discards the whole part.
                        class_243 p = local(state.blanket.bed(), point);
                        if (!Double.isFinite(p.field_1352) || !Double.isFinite(p.field_1351)
                                || !Double.isFinite(p.field_1350)
                                || Math.abs(p.field_1352) > 4.0
                                || p.field_1351 < -0.5 || p.field_1351 > 5 || p.field_1350 < -3
                                || p.field_1350 > 5) {
                            valid = false;
                            break;
                        }
                        corners.add(p);
                    }
                    if (valid) {
                        local.add(new Part(part.bone(), part.role(), corners));
                        head |= part.role() == Role.HEAD;
                        // Any role other than HEAD counts as body, including TAIL. IGNORE never
                        // reaches this line.
                        body |= part.role() != Role.HEAD;
                        if (part.role() == Role.TAIL) {
                            tails++;
                        }
                    }
                }
            }
            if (!head || !body) {
                state.frame = null;
                state.mesh = null;
                state.draw = null;
                state.fallback = true;
                status(state, backend + " / 固定回退："
                        + (!head ? "缺少有效头部" : "缺少有效身体")
                        + " / 有效几何=" + local.size() + "/" + parts.size() + " / " + modelId);
                return;
            }
            long now = world.method_8510();
            // The pose counts as the same only if the model id is unchanged and every part matches
            // the previous frame in order by role, bone and all 8 corners within POSE_EPSILON_SQR.
            boolean same = state.modelId.equals(modelId) && samePose(state.frame, local);
            state.captured = now;
            // An unchanged pose keeps the existing mesh only after the settle window has ended,
            // and counts as a reuse.
            if (same && state.mesh != null && now >= state.settleUntil) {
                reuses++;
                return;
            }
            // A changed pose opens a 30-tick window in which even identical captures keep
            // rebuilding.
            if (!same) {
                state.settleUntil = now + 30;
            }
            Frame frame = new Frame(state.blanket.bed(), backend, modelId, local, now, generation);
            // The previous mesh is passed to the build only when the model id is the same, so a
            // new model starts from scratch.
            BlanketSurface.Mesh previous = state.modelId.equals(modelId) ? state.mesh : null;
            long start = System.nanoTime();
            BlanketSurface.Mesh mesh = BlanketSurface.build(frame, previous);
            // A null mesh from BlanketSurface.build is treated as an out-of-range contour, and the
            // capture falls back.
            if (mesh == null) {
                state.frame = null;
                state.mesh = null;
                state.draw = null;
                state.fallback = true;
                status(state, backend + " / 固定回退：轮廓范围异常");
                return;
            }
            // If the rebuilt mesh matches the previous one in grid shape and every point, the
            // settle window closes early, so the next identical pose is reused.
            if (same && settled(previous, mesh)) {
                state.settleUntil = now;
            }
            state.frame = frame;
            state.mesh = mesh;
            state.draw = BlanketDrawMesh.bake(mesh);
            state.modelId = modelId;
            state.fallback = false;
            builds++;
            buildNanos += System.nanoTime() - start;
            status(state, backend + " / 轮廓被面 / " + (backend.equals("ysm-stream")
                    ? "表面支撑=" + local.size() : "尾部支撑=" + tails) + " / " + modelId);
            // Debug rebuild logs for each maid are limited to one every 40 ticks.
            if (BlanketRenderConfig.DEBUG.get() && now - state.lastLog >= 40) {
                LOG.info("[blanket-contour] rebuild maid={} mode={} parts={} grid={}x{} ms={}",
                        maid.method_5667(), backend, local.size(), mesh.columns(), mesh.rows(),
                        (System.nanoTime() - start) / 1.0e6);
                state.lastLog = now;
            }
        } finally {
            long elapsed = System.nanoTime() - state.started;
            frameNanos += elapsed;
            captureNanos += elapsed;
        }
    }

    /**
     * Uses the same guard as capture and clears all geometry so readers see the fallback. It
     * charges the time since wantsCapture to the frame budget.
     */
    public static void captureFailure(EntityMaid maid, Object model, String backend, String modelId, String reason) {
        State state = STATES.get(maid.method_5667());
        if (state == null || state.model != model || maid.method_37908() != world || !entityPass) {
            return;
        }
        state.frame = null;
        state.mesh = null;
        state.draw = null;
        state.fallback = true;
        status(state, backend + " / 固定回退：" + reason + " / " + modelId);
        long elapsed = System.nanoTime() - state.started;
        frameNanos += elapsed;
        captureNanos += elapsed;
    }

    /**
     * The comparison depends on order: the same parts in a different order count as a different
     * pose.
     */
    private static boolean samePose(Frame old, List<Part> parts) {
        if (old == null || old.parts().size() != parts.size()) {
            return false;
        }
        for (int i = 0; i < parts.size(); i++) {
            Part a = old.parts().get(i);
            Part b = parts.get(i);
            if (a.role() != b.role() || !a.bone().equals(b.bone())) {
                return false;
            }
            for (int j = 0; j < 8; j++) {
                if (a.corners().get(j).method_1025(b.corners().get(j)) > POSE_EPSILON_SQR) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Grids must match in columns, rows, xMin, zMin and step before their points are compared
     * element by element.
     */
    private static boolean settled(BlanketSurface.Mesh old, BlanketSurface.Mesh next) {
        if (old == null || old.columns() != next.columns() || old.rows() != next.rows()
                || old.xMin() != next.xMin() || old.zMin() != next.zMin() || old.step() != next.step()) {
            return false;
        }
        for (int i = 0; i < old.points().length; i++) {
            if (old.points()[i].method_1025(next.points()[i]) > POSE_EPSILON_SQR) {
                return false;
            }
        }
        return true;
    }

    /**
     * A repeated status is ignored. The first status, and any switch between fallback and contour
     * (detected by the fallback marker text), is always logged. Other changes are logged only in
     * debug mode and at most once every 100 ticks.
     */
    private static void status(State state, String status) {
        if (state.status.equals(status)) {
            return;
        }
        long now = world.method_8510();
        boolean transition = state.status.isEmpty()
                || state.status.contains("固定回退") != status.contains("固定回退");
        state.status = status;
        if (transition || BlanketRenderConfig.DEBUG.get() && now - state.statusLog >= 100) {
            state.statusLog = now;
            LOG.info("[blanket-contour] maid={} mode={}", state.blanket.maidId(), status);
        }
    }

    /**
     * Returns null when contour is disabled or when the state for this maid belongs to another
     * blanket entity.
     */
    public static BlanketSurface.Mesh mesh(SleepBlanketEntity blanket) {
        world();
        State state = blanket.maidId().map(STATES::get).orElse(null);
        return BlanketRenderConfig.CONTOUR.get() && state != null && state.blanket == blanket
                ? state.mesh : null;
    }

    /**
     * Unlike mesh, this does not check CONTOUR or whether the state's blanket is this entity.
     */
    public static BlanketDrawMesh drawMesh(SleepBlanketEntity blanket) {
        State state = blanket.maidId().map(STATES::get).orElse(null);
        return state == null ? null : state.draw;
    }

    /**
     * Reports fallback whenever contour is disabled. With no state yet, it reports false.
     */
    public static boolean fallback(SleepBlanketEntity blanket) {
        if (!BlanketRenderConfig.CONTOUR.get()) {
            return true;
        }
        State state = blanket.maidId().map(STATES::get).orElse(null);
        return state != null && state.fallback;
    }

    public static void drew(long nanos) {
        drawCalls++;
        drawNanos += nanos;
    }

    /**
     * The vertex count assumes 8 array entries per vertex in the baked vertices array.
     */
    public static Map<String, Long> metrics() {
        long meshes = 0;
        long parts = 0;
        long vertices = 0;
        for (State state : STATES.values()) {
            if (state.mesh != null) {
                meshes++;
            }
            if (state.frame != null) {
                parts += state.frame.parts().size();
            }
            if (state.draw != null) {
                vertices += state.draw.vertices().length / 8;
            }
        }
        return Map.ofEntries(Map.entry("states", (long) STATES.size()), Map.entry("meshes", meshes),
                Map.entry("parts", parts), Map.entry("vertices", vertices), Map.entry("captures", captures),
                Map.entry("builds", builds), Map.entry("reuses", reuses), Map.entry("captureNanos", captureNanos),
                Map.entry("buildNanos", buildNanos), Map.entry("drawNanos", drawNanos),
                Map.entry("drawCalls", drawCalls));
    }

    public static Frame frame(SleepBlanketEntity blanket) {
        State state = blanket.maidId().map(STATES::get).orElse(null);
        return state == null ? null : state.frame;
    }

    /**
     * Returns a fixed waiting text when there is no state or no status has been set yet.
     */
    public static String status(SleepBlanketEntity blanket) {
        State state = blanket.maidId().map(STATES::get).orElse(null);
        return state == null || state.status.isEmpty() ? "等待主世界姿态" : state.status;
    }

    /**
     * Offsets the vector returned by field_1773.method_19418().method_19326() by the given
     * components.
     */
    public static class_243 worldPoint(Vector3f point) {
        return class_310.method_1551().field_1773.method_19418().method_19326()
                .method_1031(point.x, point.y, point.z);
    }

    /** 把世界坐标转换为以床头方块中心为原点、按床朝向旋转后的局部坐标。 */
    public static class_243 local(BlanketBed bed, class_243 point) {
        // Example: with facing components method_10165 = 0 and method_10148 = -1, dx = 0.2 and dz
        // = -1 give local x = 0·0.2 + (-1)(-1) = 1 and local z = -(-1)(0.2) - 0·(-1) + 0.5 = 0.7.
        double dx = point.field_1352 - bed.head().method_10263() - 0.5;
        double dz = point.field_1350 - bed.head().method_10260() - 0.5;
        class_2350 f = bed.facing();
        return new class_243(-f.method_10165() * dx + f.method_10148() * dz,
                point.field_1351 - bed.head().method_10264(),
                -f.method_10148() * dx - f.method_10165() * dz + 0.5);
    }

    /**
     * After a resource reload, all models and pose caches are released on the client thread.
     * States are kept, and their attempt reset lets the next capture run at once.
     */
    public static final class Reload {
        @SubscribeEvent
        public static void register(RegisterClientReloadListenersEvent event) {
            event.registerReloadListener((class_4013) manager -> class_310.method_1551().execute(() -> {
                for (State state : STATES.values()) {
                    state.release();
                }
                BlanketPoseCapture.clear();
                YsmBlanketPoseCapture.clear();
            }));
        }
    }

    private BlanketSupport() {
    }
}
