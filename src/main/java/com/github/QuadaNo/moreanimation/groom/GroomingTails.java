/*
 * Keeps client-side tail poses from the server for each maid and tail, blending from the pose last
 * shown to the newest one. It also turns screen drags on a tail surface into rotation targets sent
 * back as input actions. receive checks a packet against the current session and revision, then
 * starts a new blend from wherever the old one had reached. A drag starts with begin, which needs
 * frames set within the last two ticks and a hit on a "tail/" part. update moves a point on a
 * plane through the hit and sends action 7 at most once per tick. release sends action 8 and
 * toggle sends action 9.
 */
package com.github.QuadaNo.moreanimation.groom;

import com.github.QuadaNo.moreanimation.compat.animation.TailSpringMath;
import com.github.QuadaNo.moreanimation.compat.network.GroomingInput;
import com.github.QuadaNo.moreanimation.compat.network.GroomingPacket;
import com.github.QuadaNo.moreanimation.compat.network.GroomingTailPacket;
import com.github.QuadaNo.moreanimation.platform.PacketDistributor;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_243;
import net.minecraft.class_310;

import org.joml.Matrix3f;
import org.joml.Vector3f;

/** Client picking and interpolation of tail poses. */
public final class GroomingTails {
    public record Frame(int index, Matrix3f inverse, class_243 root, class_243 flow) {}

    private static final class Pose {
        /**
         * 21 floats hold three angles for each of seven segments, stored segment by segment.
         */
        float[] from = new float[21], to = new float[21];
        long received;
        boolean fixed;
        float[] sample(float t) {
            // The blend spans two ticks: t is the number of ticks since receipt, so t = 1 gives
            // the halfway pose and anything from 2 on gives the target pose.
            t = Math.min(1, Math.max(0, t / 2));
            var a = new float[21];
            for (int i = 0; i < 21; i++) a[i] = from[i] + (to[i] - from[i]) * t;
            return a;
        }
    }
    /**
     * Poses are keyed by maid UUID, then by tail index. Entries leave this map only through forget
     * or clear.
     */
    private static final Map<UUID, Map<Integer, Pose>> POSES = new HashMap<>();
    private static Map<String, Frame> frames = Map.of();
    private static String selected = "";
    private static Frame dragFrame;
    private static class_243 origin, plane, normal;
    private static final org.joml.Vector3f start = new org.joml.Vector3f(), target = new org.joml.Vector3f(),
            radial = new org.joml.Vector3f();
    /**
     * -100 stands for "long ago", so begin's freshness check fails until frames are set.
     */
    private static long frameTick = -100, lastInput = -100;

    public static void frames(Map<String, Frame> next) {
        frames = Map.copyOf(next);
        var mc = class_310.method_1551();
        // Records when the frames arrived so begin can refuse frames more than two ticks old.
        frameTick = mc.field_1687 == null ? -100 : mc.field_1687.method_8510();
    }

    public static void receive(GroomingTailPacket packet) {
        GroomingPacket s = GroomingSession.CLIENT.get(packet.maid());
        var mc = class_310.method_1551();
        if (s == null || mc.field_1687 == null || !s.session().equals(packet.session())
                || s.revision() != packet.revision() || packet.angles().length != 21) return;
        for (float a : packet.angles()) {
            // Any non-finite angle, or one beyond 2 in magnitude, rejects the whole packet and
            // leaves the stored pose untouched.
            if (!Float.isFinite(a) || Math.abs(a) > 2.0F) return;
        }
        var pose = POSES.computeIfAbsent(packet.maid(), ignored -> new HashMap<>())
                .computeIfAbsent(packet.tail(), ignored -> new Pose());
        // The new blend starts from the pose currently shown, including the fractional tick, so a
        // packet that arrives mid-blend does not make the tail jump.
        pose.from = pose.sample(mc.field_1687.method_8510() - pose.received
                + mc.method_60646().method_60637(false));
        pose.to = packet.angles().clone();
        pose.received = mc.field_1687.method_8510();
        pose.fixed = packet.fixed();
    }

    static float[] sample(UUID maid, int tail) {
        var pose = POSES.getOrDefault(maid, Map.of()).get(tail);
        var mc = class_310.method_1551();
        // With no stored pose or no world the result is all zeros.
        return pose == null || mc.field_1687 == null ? new float[21] : pose.sample(
                mc.field_1687.method_8510() - pose.received + mc.method_60646().method_60637(false));
    }

    static org.joml.Vector3f rotation(float[] a, int segment) {
        // Segments past the seventh reuse the seventh segment's angles.
        int i = Math.min(6, segment) * 3;
        return new org.joml.Vector3f(a[i], a[i + 1], a[i + 2]);
    }

    public static org.joml.Vector3f rotation(UUID maid, int tail, int segment) {
        return rotation(sample(maid, tail), segment);
    }

    public static boolean fixed(UUID maid, int tail) {
        var p = POSES.getOrDefault(maid, Map.of()).get(tail);
        return p != null && p.fixed;
    }

    public static void forget(UUID maid) {
        POSES.remove(maid);
        var s = GroomingClient.own();
        // Drag state is also reset when there is no own session or when the forgotten maid is the
        // one in that session.
        if (s == null || s.maid().equals(maid)) reset();
    }

    public static void clear() { POSES.clear(); reset(); }

    public static void reset() {
        dragFrame = null;
        selected = "";
        frames = Map.of();
        frameTick = -100;
        normal = plane = origin = null;
        lastInput = -100;
    }

    public static boolean dragging() { return dragFrame != null; }

    private static void send(int action, Frame frame, org.joml.Vector3f v) {
        var s = GroomingClient.own();
        if (s != null) PacketDistributor.sendToServer(new GroomingInput(action, s.session(), s.revision(),
                GroomingClient.nextSequence(), frame.index(), v.x, v.y, v.z));
    }

    public static boolean begin(double gx, double gy) {
        if (GroomingClient.inputBlocked()) return false;
        GroomingClient.resetStroke();
        var hit = GroomingClient.pick(gx, gy);
        var s = GroomingClient.own();
        var mc = class_310.method_1551();
        // Frames must be at most two ticks old, so the pick matches what was just drawn.
        if (hit == null || s == null || mc.field_1687 == null || mc.field_1687.method_8510() - frameTick > 2
                || !hit.surface().part().startsWith("tail/")) return false;
        var frame = frames.get(hit.surface().part());
        if (frame == null) return false;
        selected = hit.surface().part();
        // The drag plane passes through the hit point, with the view ray at that pixel as its
        // normal. origin is where that ray meets the plane and serves as the zero for later
        // deltas.
        plane = hit.point();
        normal = GroomingClient.ray(gx, gy);
        origin = onPlane(gx, gy);
        if (origin == null) return false;
        dragFrame = frame;
        // start is the current root rotation divided by the root weight; each swing is added to
        // it.
        start.set(rotation(s.maid(), frame.index(), 0)).div(TailSpringMath.ROOT_WEIGHT);
        target.set(start);
        var r = hit.point().method_1020(frame.root());
        radial.set((float) r.field_1352, (float) r.field_1351, (float) r.field_1350);
        frame.inverse().transform(radial);
        // When the hit lies almost on the root, the frame's flow direction, scaled to 0.35, stands
        // in as the radial so the cross product in update is not zero.
        if (radial.lengthSquared() < 1.0E-4) {
            radial.set((float) frame.flow().field_1352, (float) frame.flow().field_1351,
                    (float) frame.flow().field_1350);
            frame.inverse().transform(radial);
            radial.normalize(0.35f);
        }
        // The first action 7 carries the unchanged start target.
        send(7, frame, target);
        lastInput = mc.field_1687.method_8510();
        return true;
    }

    private static class_243 onPlane(double gx, double gy) {
        var ray = GroomingClient.ray(gx, gy);
        var camera = GroomingClient.cameraPosition();
        double denom = ray.method_1026(normal);
        // A ray nearly parallel to the plane has no usable intersection.
        if (Math.abs(denom) < 1.0E-5) return null;
        double d = plane.method_1020(camera).method_1026(normal) / denom;
        // Only hits in front of the camera and closer than 8 count. Otherwise the result is null
        // and update ignores the move.
        return d > 0 && d < 8 ? camera.method_1019(ray.method_1021(d)) : null;
    }
    public static void update(double gx, double gy) { update(gx, gy, false); }
    private static void update(double gx, double gy, boolean force) {
        var mc = class_310.method_1551();
        if (dragFrame == null || mc.field_1687 == null || GroomingClient.inputBlocked()) return;
        var point = onPlane(gx, gy);
        if (point == null) return;

        var delta = point.method_1020(origin);
        var localDelta = dragFrame.inverse().transform(new org.joml.Vector3f(
                (float) delta.field_1352, (float) delta.field_1351, (float) delta.field_1350));
        /*
         * The drag stays calibrated to the screen plane; only the motion
         * perpendicular to this strand's radial becomes a bounded rotation.
         */
        float reach = Math.max(0.15f, radial.length());
        var swing = new org.joml.Vector3f(radial).normalize().cross(localDelta);
        float turn = swing.length();
        // The angle is atan2(turn, reach) times 1.85, so it rises with motion but saturates. With
        // turn = reach = 0.35 it is 0.785 * 1.85, about 1.45.
        if (turn > 1.0E-6) swing.normalize((float) Math.atan2(turn, reach) * 1.85f);
        // Unforced updates apply and send at most once per world tick.
        if (mc.field_1687.method_8510() == lastInput && !force) return;
        target.set(
                TailSpringMath.target(target.x, start.x + swing.x),
                TailSpringMath.target(target.y, start.y + swing.y),
                TailSpringMath.target(target.z, start.z + swing.z));
        // A forced update only refreshes target, so the release that follows sends the final pose
        // with action 8.
        if (force) return;
        send(7, dragFrame, target);
        lastInput = mc.field_1687.method_8510();
    }
    public static void release(double gx, double gy) {
        update(gx, gy, true);
        release();
    }

    public static void release() {
        if (dragFrame != null) {
            send(8, dragFrame, target);
            dragFrame = null;
        }
    }

    public static void toggle(double gx, double gy) {
        if (GroomingClient.inputBlocked()) return;
        var frame = dragFrame;
        // With no active drag, the tail under the cursor is picked. If the hit is not a tail, the
        // last selected tail is used.
        if (dragFrame == null) {
            GroomingClient.resetStroke();
            var hit = GroomingClient.pick(gx, gy);
            if (hit != null && hit.surface().part().startsWith("tail/")) selected = hit.surface().part();
            frame = frames.get(selected);
        }
        if (frame != null) {
            // Action 9 carries a zero vector and ends any active drag without sending action 8.
            send(9, frame, new org.joml.Vector3f());
            dragFrame = null;
        }
    }
}
