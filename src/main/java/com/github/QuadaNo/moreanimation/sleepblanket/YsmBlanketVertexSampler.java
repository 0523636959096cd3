/*
 * Captures the vertices a maid's model streams during its main draw and turns them into blanket
 * support parts anchored to the head. prepare stores a draft holding the current pose matrix.
 * forward consumes that draft, resolves the head bone transform, reserves a per-runtime buffer and
 * returns a Forwarder that copies each submitted vertex into the buffer while passing it on.
 * finish validates the captured quads, builds a head box and body parts through geometry, and
 * reports either the parts or a failure reason to BlanketSupport. Draft and pending are single
 * static slots, so the calls must run prepare, forward, finish for one animatable at a time.
 */
package com.github.QuadaNo.moreanimation.sleepblanket;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.animated.ILocationModel;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.util.RenderUtils;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;

import net.minecraft.class_243;
import net.minecraft.class_4587;
import net.minecraft.class_4588;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.slf4j.Logger;

/** Samples the vertices YSM submits for a maid's model and turns them into blanket support parts. */
public final class YsmBlanketVertexSampler {
    private static final Logger LOG = LogUtils.getLogger();
    /**
     * Per-buffer vertex cap; vertices beyond it only set overflow, and finish then reports a
     * failure instead of building geometry.
     */
    private static final int MAX_VERTICES = 65_536;
    /**
     * When this many buffers exist and a new runtime needs one, the whole map is emptied rather
     * than a single entry being evicted.
     */
    private static final int MAX_CACHES = 32;
    /**
     * Weak keys let a runtime's buffer go once nothing else references that runtime.
     */
    private static final Map<Object, Buffer> BUFFERS = new WeakHashMap<>();
    /**
     * Resolved on the first forward that needs it and reused afterwards.
     */
    private static Method location;
    /**
     * Set by prepare and consumed by forward, or by finish when forward never ran.
     */
    private static Draft draft;
    /**
     * Capture in progress, set by forward and taken by finish.
     */
    private static Pending pending;
    /**
     * Once set by a failed reflective lookup, prepare reports failure and forward passes through
     * until clear resets it.
     */
    private static boolean unavailable;
    /**
     * Running totals for metrics: attempts counts buffers handed out by forward, and vertices sums
     * captured vertex counts across finishes.
     */
    private static long attempts;
    private static long completed;
    private static long vertices;
    private static long failures;

    /**
     * Growable vertex store holding four floats per vertex: x, y, z and an alpha in 0..1.
     */
    private static final class Buffer {
        float[] values = new float[4096];
        int count;
        boolean overflow;
        /**
         * These two fields survive reset, so finish can compare against the previous outcome to
         * throttle its log lines.
         */
        String lastReason = "";
        long reported = -100L;

        /**
         * Keeps the array, so later captures reuse its grown capacity.
         */
        void reset() {
            count = 0;
            overflow = false;
        }

        /**
         * The array doubles when full, up to 262,144 floats, which is exactly the 65,536-vertex
         * cap times four, so writes stay in range. Example: the 1,025th vertex gives at = 4,096,
         * which overflows the initial 4,096 floats and grows the array to 8,192.
         */
        void add(final double x, final double y, final double z, final float alpha) {
            if (count >= MAX_VERTICES) {
                overflow = true;
                return;
            }
            final int at = count++ * 4;
            if (at + 4 > values.length) {
                values = Arrays.copyOf(values, Math.min(262_144, values.length * 2));
            }
            values[at] = (float) x;
            values[at + 1] = (float) y;
            values[at + 2] = (float) z;
            values[at + 3] = alpha;
        }
    }

    /**
     * State carried from forward to finish: the buffer being filled, plus the head bone matrix and
     * its inverse, which are used to judge vertices in head-local space.
     */
    private record Pending(
        Object animatable,
        Object runtime,
        EntityMaid maid,
        Buffer buffer,
        Matrix4f head,
        Matrix4f inverseHead
    ) {}

    /**
     * Request made by prepare, holding a copy of the pose matrix taken at that moment.
     */
    private record Draft(Object animatable, Object runtime, EntityMaid maid, Matrix4f root) {}

    private YsmBlanketVertexSampler() {}

    /**
     * Also lets the reflective lookup be retried; the counters are kept.
     */
    public static void clear() {
        pending = null;
        draft = null;
        BUFFERS.clear();
        unavailable = false;
    }

    /** Drops the buffer and any open request held for the given runtime. */
    public static void release(final Object runtime) {
        if (runtime == null) {
            return;
        }
        BUFFERS.remove(runtime);
        // Matches by reference, so only requests for this exact runtime object are dropped.
        if (pending != null && pending.runtime == runtime) pending = null;
        if (draft != null && draft.runtime == runtime) draft = null;
    }

    public static Map<String, Long> metrics() {
        // Sums array lengths, not used counts, so the total reflects memory held by the buffers
        // rather than the last capture.
        long capacity = 0L;
        for (final Buffer buffer : BUFFERS.values()) {
            capacity += buffer.values.length;
        }
        return Map.of(
            "attempts", attempts,
            "completed", completed,
            "vertices", vertices,
            "failures", failures,
            "buffers", (long) BUFFERS.size(),
            "retainedFloatCapacity", capacity
        );
    }

    public static void prepare(
        final Object animatable,
        final Object runtime,
        final EntityMaid maid,
        final class_4587 rendered
    ) {
        // Old requests are dropped first, so a stale draft or pending from an earlier draw can
        // never be matched to this one.
        pending = null;
        draft = null;
        if (unavailable) {
            BlanketSupport.captureFailure(maid, runtime, "ysm-stream", maid.getYsmModelId(), "\u539f\u751f\u91c7\u6837\u63a5\u53e3\u4e0d\u53ef\u7528");
            return;
        }
        // Copied so that later changes to the given stack do not alter the stored root.
        draft = new Draft(animatable, runtime, maid, new Matrix4f(rendered.method_23760().method_23761()));
    }

    public static class_4588 forward(final class_4588 original) {
        // The draft is consumed at once, so one prepare yields at most one wrapped sink; each
        // failure path returns the original sink, so drawing continues uncaptured.
        final Draft next = draft;
        draft = null;
        if (next == null || original == null || unavailable) return original;
        final Object runtime = next.runtime;
        final EntityMaid maid = next.maid;
        try {
            if (location == null) {
                // Looked up reflectively on the runtime; it must return an ILocationModel with
                // head bones.
                location = Class.forName("com.elfmcys.yesstevemodel.Ooo0ooOoO00o0oooo0o0OO0O")
                    .getMethod("oOOoOOOoooOoo0000oooo0Oo");
            }
            final Object value = location.invoke(runtime);
            if (!(value instanceof ILocationModel loc) || loc.headBones().isEmpty()) {
                fail(next, "\u7f3a\u5c11\u53ef\u9760\u5934\u90e8\u5b9a\u4f4d\u94fe");
                return original;
            }
            // A fresh stack seeded with the root applies the head locator on top of the prepared
            // pose without touching the caller's stack; a true return from prepMatrixForLocator is
            // treated as failure.
            final class_4587 stack = new class_4587();
            stack.method_23760().method_23761().set(next.root);
            if (RenderUtils.prepMatrixForLocator(stack, loc.headBones())) {
                fail(next, "\u5934\u90e8\u7f29\u653e\u4e3a\u96f6");
                return original;
            }
            final Matrix4f head = new Matrix4f(stack.method_23760().method_23761());
            // The head matrix must be invertible, because geometry maps vertices back through its
            // inverse; a determinant below 1e-8 in magnitude counts as degenerate.
            final float determinant = head.determinant();
            if (!head.isFinite() || !Float.isFinite(determinant) || Math.abs(determinant) < 1.0E-8F) {
                fail(next, "\u5934\u90e8\u77e9\u9635\u975e\u6709\u9650\u6216\u9000\u5316");
                return original;
            }
            Buffer data = BUFFERS.get(runtime);
            if (data == null) {
                if (BUFFERS.size() >= MAX_CACHES) BUFFERS.clear();
                data = new Buffer();
                BUFFERS.put(runtime, data);
            }
            // Clears the count from the previous capture for this runtime but keeps its log state.
            data.reset();
            attempts++;
            pending = new Pending(
                next.animatable,
                runtime,
                maid,
                data,
                head,
                new Matrix4f(head).invert()
            );
            return new Forwarder(original, data);
        } catch (final ReflectiveOperationException | LinkageError error) {
            unavailable = true;
            fail(next, "\u539f\u751f\u91c7\u6837\u63a5\u53e3\u4e0d\u5339\u914d");
            BlanketPoseCapture.failed("ysm-stream", error);
            return original;
        } catch (final RuntimeException error) {
            fail(next, "\u539f\u751f\u91c7\u6837\u51c6\u5907\u5931\u8d25");
            BlanketPoseCapture.failed("ysm-stream", error);
            return original;
        }
    }

    /**
     * Returns true when this call handled a request belonging to the animatable, and false when
     * none did. A draft that forward never consumed is reported as a failure here.
     */
    public static boolean finish(final Object animatable) {
        final Pending p = pending;
        if (p == null && draft != null && draft.animatable == animatable) {
            final Draft skipped = draft;
            draft = null;
            fail(skipped, "\u4e3b\u7ed8\u5236\u672a\u8fdb\u5165\u539f\u751f\u9876\u70b9\u63d0\u4ea4");
            return true;
        }
        if (p == null || p.animatable != animatable) return false;
        pending = null;
        List<BlanketSupport.Part> parts = List.of();
        String reason = "\u5b8c\u6210";
        try {
            vertices += p.buffer.count;
            // Checked in order: overflow, no vertices, then a count that is not a multiple of
            // four; for example 10 vertices gives 10 & 3 = 2 and is rejected as incomplete quads.
            if (p.buffer.overflow) reason = "\u9876\u70b9\u8d85\u8fc7\u5b89\u5168\u4e0a\u9650";
            else if (p.buffer.count == 0) reason = "\u539f\u751f\u7ed8\u5236\u672a\u8f6c\u53d1\u9876\u70b9";
            else if ((p.buffer.count & 3) != 0) reason = "\u539f\u751f\u6d41\u4e0d\u662f\u5b8c\u6574\u56db\u8fb9\u9762";
            else {
                parts = geometry(p);
                if (parts.isEmpty()) reason = "\u6ca1\u6709\u53ef\u9760\u7684\u5934\u90e8\u5c40\u90e8\u51e0\u4f55";
            }
        } catch (final RuntimeException error) {
            parts = List.of();
            reason = "\u51e0\u4f55\u6821\u9a8c\u5931\u8d25\uff1a"
                + (error.getMessage() == null ? error.getClass().getSimpleName() : error.getMessage());
            BlanketPoseCapture.failed("ysm-stream-geometry", error);
        }
        // Each finish that reaches here counts exactly once, as completed or as a failure.
        if (parts.isEmpty()) failures++;
        else completed++;
        final long now = p.maid.method_37908().method_8510();
        // Since && binds tighter than ||, a line is logged whenever the reason changes, or in
        // debug mode when at least 80 level-time units have passed since the last report.
        if (!reason.equals(p.buffer.lastReason) || BlanketRenderConfig.DEBUG.get() && now - p.buffer.reported >= 80L) {
            LOG.info("[blanket-ysm-stream] maid={} model={} vertices={} parts={} result={}",
                p.maid.method_5667(), p.maid.getYsmModelId(), p.buffer.count, parts.size(), reason);
            p.buffer.lastReason = reason;
            p.buffer.reported = now;
        }
        if (parts.isEmpty()) BlanketSupport.captureFailure(p.maid, p.runtime, "ysm-stream", p.maid.getYsmModelId(), reason);
        else BlanketSupport.capture(p.maid, p.runtime, "ysm-stream", p.maid.getYsmModelId(), parts);
        return true;
    }

    /**
     * Counts the failure and reports the reason for the draft's maid and runtime.
     */
    private static void fail(final Draft request, final String reason) {
        failures++;
        BlanketSupport.captureFailure(
            request.maid,
            request.runtime,
            "ysm-stream",
            request.maid.getYsmModelId(),
            reason
        );
    }

    /**
     * Drops matching requests silently, with no failure reported and no counter changed.
     */
    public static void discard(final Object animatable) {
        if (pending != null && pending.animatable == animatable) {
            pending = null;
        }
        if (draft != null && draft.animatable == animatable) draft = null;
    }

    /**
     * Reads the buffer as quads and keeps the visible ones with area, in world space. It grows a
     * head-local box from broad faces near the head frame, then emits that box as a HEAD part plus
     * BODY parts.
     */
    private static List<BlanketSupport.Part> geometry(final Pending p) {
        final List<class_243[]> faces = new ArrayList<>(p.buffer.count / 4);
        final Bounds head = new Bounds();
        int headFaces = 0;
        final Vector3f local = new Vector3f();
        // Steps 16 floats at a time, one quad of four vertices.
        for (int at = 0; at < p.buffer.count * 4; at += 16) {
            final class_243[] face = new class_243[4];
            final Bounds candidate = new Bounds();
            boolean visible = false;
            boolean finite = true;
            boolean nearHead = true;
            for (int j = 0; j < 4; j++) {
                final int i = at + j * 4;
                final float[] data = p.buffer.values;
                // A face counts as visible when any of its vertices has alpha above 0.001.
                visible |= data[i + 3] > 0.001F;
                local.set(data[i], data[i + 1], data[i + 2]);
                finite &= local.isFinite();
                // The world point must be taken before transformPosition, because that call
                // overwrites local in place with head-local coordinates.
                face[j] = BlanketSupport.worldPoint(local);
                p.inverseHead.transformPosition(local);
                // Head-local limits: within 0.55 of the axis in x and z, and y from -0.045 to
                // 0.80.
                nearHead &= local.isFinite()
                    && Math.abs(local.x) <= 0.55F
                    && local.y >= -0.045F
                    && local.y <= 0.80F
                    && Math.abs(local.z) <= 0.55F;
                candidate.add(local.x, local.y, local.z);
            }
            // Throws rather than skipping; finish catches this and reports it as the failure
            // reason.
            if (!finite) throw new IllegalArgumentException("\u539f\u751f\u9876\u70b9\u542b\u975e\u6709\u9650\u5750\u6807");
            // Skips invisible faces and those whose edge vectors span almost no area, meaning a
            // squared cross-product length below 1e-12.
            if (!visible || face[1].method_1020(face[0]).method_1036(face[2].method_1020(face[0])).method_1027() < 1.0E-12) continue;
            faces.add(face);
            final double dx = candidate.maxX - candidate.minX;
            final double dy = candidate.maxY - candidate.minY;
            final double dz = candidate.maxZ - candidate.minZ;
            // Only sufficiently broad faces close to the head frame count towards
            // the head box; at least two of them are required below.
            if (nearHead && candidate.maxY > 0.12 && Math.max(dx * dy, Math.max(dx * dz, dy * dz)) > 0.008) {
                head.merge(candidate);
                headFaces++;
            }
        }
        // Needs at least two head faces, a head box at least 0.12 wide in x and y and 0.015 in z,
        // and three faces overall; otherwise no parts are returned at all.
        if (headFaces < 2 || head.maxX - head.minX < 0.12
            || head.maxY - head.minY < 0.12
            || head.maxZ - head.minZ < 0.015
            || faces.size() < 3) {
            return List.of();
        }
        final List<BlanketSupport.Part> result = new ArrayList<>();
        final List<class_243> corners = new ArrayList<>(8);
        // Bits 0, 1 and 2 of k pick max or min on x, y and z, giving the eight box corners, which
        // are mapped back through the head matrix into world points.
        for (int k = 0; k < 8; k++) {
            local.set(
                (k & 1) == 0 ? (float) head.minX : (float) head.maxX,
                (k & 2) == 0 ? (float) head.minY : (float) head.maxY,
                (k & 4) == 0 ? (float) head.minZ : (float) head.maxZ
            );
            corners.add(BlanketSupport.worldPoint(p.head.transformPosition(local)));
        }
        result.add(new BlanketSupport.Part("native-head", BlanketSupport.Role.HEAD, corners));
        // Large face sets are merged into grid cell bounds, doubling the cell
        // size until fewer cells than faces remain; small sets keep exact quads.
        if (faces.size() >= 2_048) {
            // TreeMap iterates in key order, so part names and their order are stable across
            // frames.
            final Map<Long, Bounds> groups = new TreeMap<>();
            double cell = 0.10;
            // Tries cell sizes 0.10, 0.20 and so on up to 3.2, stopping at the first size that
            // yields fewer than 2,048 cells.
            for (int pass = 0; pass < 6; pass++) {
                groups.clear();
                for (final class_243[] face : faces) {
                    // Cells are laid out around the face's average vertex, taken relative to the
                    // maid's position.
                    final class_243 center = face[0].method_1019(face[1]).method_1019(face[2]).method_1019(face[3])
                        .method_1021(0.25).method_1020(p.maid.method_19538());
                    final long cx = (long) Math.floor(center.field_1352 / cell);
                    final long cy = (long) Math.floor(center.field_1351 / cell);
                    final long cz = (long) Math.floor(center.field_1350 / cell);
                    // Each axis keeps its low 21 bits, so negative indices are folded in by two's
                    // complement.
                    final long key = (cx & 0x1F_FFFFL) << 42
                        | (cy & 0x1F_FFFFL) << 21
                        | (cz & 0x1F_FFFFL);
                    final Bounds bounds = groups.computeIfAbsent(key, ignored -> new Bounds());
                    for (final class_243 v : face) bounds.add(v.field_1352, v.field_1351, v.field_1350);
                }
                if (groups.size() < 2_048) break;
                cell *= 2.0;
            }
            // Throws when even the coarsest pass leaves too many cells; finish reports this as the
            // failure reason.
            if (groups.size() >= 2_048) {
                throw new IllegalArgumentException("\u5408\u5e76\u540e\u7684\u652f\u6491\u4ecd\u8d85\u8fc7\u5b89\u5168\u4e0a\u9650");
            }
            for (final Map.Entry<Long, Bounds> entry : groups.entrySet()) {
                result.add(new BlanketSupport.Part("native-cell-" + entry.getKey(),
                    BlanketSupport.Role.BODY, entry.getValue().corners()));
            }
        } else {
            // Listing q0, q1, q3, q2 twice fills the same bit-ordered eight-corner layout as a
            // flat box, for quads given in perimeter order.
            for (int i = 0; i < faces.size(); i++) {
                final class_243[] q = faces.get(i);
                result.add(new BlanketSupport.Part("native-face-" + i, BlanketSupport.Role.BODY,
                    List.of(q[0], q[1], q[3], q[2], q[0], q[1], q[3], q[2])));
            }
        }
        return List.copyOf(result);
    }

    /**
     * Starts inverted at infinities, so the first add sets both bounds; a Bounds with no points
     * has min greater than max.
     */
    private static final class Bounds {
        double minX = Double.POSITIVE_INFINITY;
        double minY = minX;
        double minZ = minX;
        double maxX = Double.NEGATIVE_INFINITY;
        double maxY = maxX;
        double maxZ = maxX;

        void add(final double x, final double y, final double z) {
            minX = Math.min(minX, x);
            minY = Math.min(minY, y);
            minZ = Math.min(minZ, z);
            maxX = Math.max(maxX, x);
            maxY = Math.max(maxY, y);
            maxZ = Math.max(maxZ, z);
        }

        /**
         * Adding both extremes is enough to enclose the other box.
         */
        void merge(final Bounds b) {
            add(b.minX, b.minY, b.minZ);
            add(b.maxX, b.maxY, b.maxZ);
        }

        /**
         * Same corner order as the head part: bits 0, 1 and 2 of k select x, y and z.
         */
        List<class_243> corners() {
            final List<class_243> points = new ArrayList<>(8);
            for (int k = 0; k < 8; k++) {
                points.add(new class_243(
                    (k & 1) == 0 ? minX : maxX,
                    (k & 2) == 0 ? minY : maxY,
                    (k & 4) == 0 ? minZ : maxZ
                ));
            }
            return points;
        }
    }

    /**
     * Passes each call through to the wrapped sink unchanged and records only positions and alpha
     * in the buffer.
     */
    private static final class Forwarder implements class_4588 {
        private final class_4588 delegate;
        private final Buffer data;
        /**
         * Float index of the last vertex recorded by position, or -1 when there is none or the cap
         * was reached.
         */
        private int current = -1;

        Forwarder(final class_4588 delegate, final Buffer data) {
            this.delegate = delegate;
            this.data = data;
        }

        @Override
        public class_4588 method_22912(final float x, final float y, final float z) {
            delegate.method_22912(x, y, z);
            // Read before add increments the count; past the cap it is -1, so a later colour call
            // writes nothing.
            current = data.count < MAX_VERTICES ? data.count * 4 : -1;
            data.add(x, y, z, 1.0F);
            return this;
        }

        @Override
        public class_4588 method_1336(final int r, final int g, final int b, final int a) {
            delegate.method_1336(r, g, b, a);
            // Defaults to 1.0 from method_22912 when no colour follows.
            if (current >= 0) data.values[current + 3] = a / 255.0F;
            return this;
        }

        /**
         * UV, overlay, light and normal calls are only forwarded, because the capture uses just
         * position and alpha.
         */
        @Override
        public class_4588 method_22913(final float u, final float v) {
            delegate.method_22913(u, v);
            return this;
        }

        @Override
        public class_4588 method_60796(final int u, final int v) {
            delegate.method_60796(u, v);
            return this;
        }

        @Override
        public class_4588 method_22921(final int u, final int v) {
            delegate.method_22921(u, v);
            return this;
        }

        @Override
        public class_4588 method_22914(final float x, final float y, final float z) {
            delegate.method_22914(x, y, z);
            return this;
        }

        @Override
        public void method_23919(
            final float x,
            final float y,
            final float z,
            final int color,
            final float u,
            final float v,
            final int overlay,
            final int light,
            final float nx,
            final float ny,
            final float nz
        ) {
            // Records the whole vertex in one call and clears current, so a stray colour call
            // afterwards cannot overwrite this vertex's alpha.
            delegate.method_23919(x, y, z, color, u, v, overlay, light, nx, ny, nz);
            // The alpha channel sits in the top byte of the packed colour.
            data.add(x, y, z, (color >>> 24) / 255.0F);
            current = -1;
        }
    }
}
