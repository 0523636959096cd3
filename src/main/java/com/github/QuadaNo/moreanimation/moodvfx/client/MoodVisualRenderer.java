/*
 * Draws each maid's mood effects in world space every frame from the client-side entries in
 * MoodVisualClient.STATES. An entry is drawn only if it was marked visible for this frame, its
 * entity is an EntityMaid whose id matches the packet and passes the method_5767 check, and it is
 * within 48 units of the camera. For each such maid it finds a head anchor and a horizontal right
 * vector facing the camera. It then draws every active layer, either as a pixel mesh or as a
 * textured quad built by quad and vertex. The static NORMAL and NORMAL_VECTOR are scratch state
 * shared by every vertex, so drawing must stay on one thread.
 */
package com.github.QuadaNo.moreanimation.moodvfx.client;

import com.github.QuadaNo.moreanimation.moodvfx.MoodVisualPacket;
import com.github.QuadaNo.moreanimation.moodvfx.MoodVisualState;
import com.github.QuadaNo.moreanimation.platform.client.RenderLevelStageEvent;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_638;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Draws all active mood-visual snapshots for loaded maids.
 */
public final class MoodVisualRenderer {
    /**
     * One shared batch holds every pixel mesh: cloud, exclamation, anger and speechless.
     */
    private static final class_1921 PIXELS = class_1921.method_49042();

    /**
     * Each textured effect gets its own batch from type(), backed by a PNG under textures/moodvfx
     * in the moreanimation namespace.
     */
    private static final class_1921 SUN = type("sun");
    private static final class_1921 RAINBOW = type("rainbow");
    private static final class_1921 QUESTION = type("question_mark");
    private static final class_1921 DROP = type("rain_drop");

    /**
     * Loaded from the pose stack's normal matrix at the start of draw and read by every vertex
     * call; NORMAL_VECTOR is overwritten per vertex.
     */
    private static final Matrix3f NORMAL = new Matrix3f();
    private static final Vector3f NORMAL_VECTOR = new Vector3f();

    private static class_1921 type(String name) {
        return class_1921.method_23580(class_2960.method_60655("moreanimation", "textures/moodvfx/" + name + ".png"));
    }

    private MoodVisualRenderer() {
    }

    /**
     * The frame argument must equal an entry's visibleFrame for that entry to be drawn, so entries
     * left over from earlier frames are skipped.
     */
    static void draw(RenderLevelStageEvent event, long frame) {
        class_310 mc = class_310.method_1551();
        class_638 level = mc.field_1687;
        if (level == null) {
            return;
        }

        class_4597.class_4598 buffers = mc.method_22940().method_23000();
        Matrix4f matrix = event.getPoseStack().method_23760().method_23761();
        // This must run before any vertex call, because vertex transforms every normal through
        // NORMAL.
        NORMAL.set(event.getPoseStack().method_23760().method_23762());
        class_243 camera = event.getCamera().method_19326();
        float partial = event.getPartialTick().method_60637(false);
        // These flags record which batches got geometry, so the end of draw flushes only those.
        boolean usedClouds = false;
        boolean usedSun = false;
        boolean usedQuestion = false;
        boolean usedPixels = false;

        for (MoodVisualClient.Entry e : MoodVisualClient.STATES.values()) {
            MoodVisualPacket packet = e.packet;
            // The instanceof test also rejects a failed id lookup, since a null result is never an
            // EntityMaid.
            if (e.visibleFrame != frame || packet.layers().isEmpty() || !(level.method_8469(packet.entityId()) instanceof EntityMaid maid)
                    || !maid.method_5667().equals(packet.maid()) || maid.method_5767()) {
                continue;
            }

            class_243 top = MoodVisualClient.head(maid, e, partial);
            double distance = camera.method_1025(top);
            // The distance is squared, so this cuts off at 48 units. Rain drops use a tighter
            // 32-unit check further down.
            if (distance > 48.0 * 48.0) {
                continue;
            }

            double dx = camera.field_1352 - top.field_1352;
            double dz = camera.field_1350 - top.field_1350;
            double length = Math.sqrt(dx * dx + dz * dz);
            // (dz, -dx) divided by the length is perpendicular to the horizontal line from head to
            // camera. Example: camera 5 units along +x gives dx=5, dz=0, so rx=0 and rz=-1 and
            // quads spread along z. With the camera straight overhead it falls back to the x axis.
            float rx = length > 1.0E-5 ? (float) (dz / length) : 1.0F;
            float rz = length > 1.0E-5 ? (float) (-dx / length) : 0.0F;
            int light = mc.method_1561().method_23839(maid, partial);

            // With a rain cloud also active, the sun and rainbow are shifted sideways and up so they don't overlap it.
            boolean hasCloud = MoodVisualClient.activeLayer(packet, MoodVisualState.Effect.SAD_RAIN_CLOUD, level.method_8510()) != null;

            for (int layerIndex = 0; layerIndex < packet.layers().size(); layerIndex++) {
                var p = packet.layers().get(layerIndex);
                if (!p.active(level.method_8510())) continue;
                // The age in ticks, including the partial tick, so fades and wobbles move smoothly
                // between ticks.
                double age = (double) level.method_8510() + partial - p.startServerTick();
                float s = e.scale;
                float alpha = alpha(p, (double) level.method_8510() + partial);
                if (alpha <= 0.0F) continue;
                // Size grows from 0.88·s to s over the first 6 ticks; at age 3 it is 0.94·s.
                float size = s * (0.88F + 0.12F * class_3532.method_15363((float) age / 6.0F, 0.0F, 1.0F));
                double x = top.field_1352 - camera.field_1352;
                double z = top.field_1350 - camera.field_1350;
                double y = top.field_1351 + 0.45 * s - camera.field_1351;
                // Timed layers without an explicit fade start drift upward by up to 0.12 over
                // their lifetime, for example 0.06 at the halfway point.
                if (p.duration() > 0 && p.fadeStartTick() < 0) {
                    y += 0.12 * class_3532.method_15350(age / p.duration(), 0.0, 1.0);
                }

                if (p.effect() == MoodVisualState.Effect.SAD_RAIN_CLOUD) {
                    usedPixels = true;
                    usedClouds = true;
                    MoodPixelMeshes.CLOUD.draw(buffers.getBuffer(PIXELS), matrix, x, y, z, rx, rz, 0.94F * size, 0.46F * size, alpha, false);
                    // Rain drops are skipped beyond 32 units, though the cloud itself still draws.
                    if (distance <= 32.0 * 32.0) {
                        for (int i = 0; i < 8; i++) {
                            // A drop is drawn only while its age is under 12 ticks, and its alpha
                            // falls linearly: at rainAge 6 with partial 0 it is half the layer
                            // alpha. The y term moves it down by the partial tick times a speed
                            // that grows by 0.0015 per age tick.
                            if (e.rainAge[i] < 12) {
                                float a = (1.0F - (e.rainAge[i] + partial) / 12.0F) * alpha;
                                quad(buffers.getBuffer(DROP), matrix, e.rainX[i] - camera.field_1352,
                                        e.rainY[i] - camera.field_1351 - partial * (0.019 + e.rainAge[i] * 0.0015),
                                        e.rainZ[i] - camera.field_1350, rx, rz, 0.016F * s, 0.07F * s, a, light);
                            }
                        }
                    }
                } else if (p.effect() == MoodVisualState.Effect.EXCLAMATION) {
                    usedPixels = true;
                    // The mark bobs by ±0.025·s with a period of about 35 ticks (2π / 0.18).
                    MoodPixelMeshes.EXCLAMATION.draw(buffers.getBuffer(PIXELS), matrix, x, y + Math.sin(age * 0.18) * 0.025 * s, z, rx, rz, 0.22F * size, 0.38F * size, alpha, false);
                } else if (p.effect() == MoodVisualState.Effect.ANGER) {
                    usedPixels = true;
                    // The shake is scaled by 1 − age/12, so it dies out after 12 ticks.
                    double shake = Math.sin(age * 1.5) * 0.012 * s * Math.max(0.0, 1.0 - age / 12.0);
                    // Three anger marks: left, center (smaller and raised) and right.
                    for (int i = 0; i < 3; i++) {
                        // i = 0, 1, 2 gives offsets of −0.38, 0 and +0.38 times size along the
                        // right vector, plus the shared shake.
                        double side = (i - 1) * 0.38 * size + shake;
                        float glyph = (i == 1 ? 0.19F : 0.24F) * size;
                        MoodPixelMeshes.ANGER.draw(buffers.getBuffer(PIXELS), matrix, x + rx * side, y + (i == 1 ? 0.11 : -0.18) * size, z + rz * side, rx, rz, glyph, glyph, alpha, false);
                    }
                } else if (p.effect() == MoodVisualState.Effect.SPEECHLESS) {
                    // Two marks on either side of the head; the left one is mirrored.
                    usedPixels = true;
                    // side takes only −1 and 1. The last draw argument is true for the left mark,
                    // and the right one is drawn slightly wider and lower.
                    for (int side = -1; side <= 1; side += 2) {
                        double offset = side * 0.39 * size;
                        MoodPixelMeshes.SPEECHLESS.draw(buffers.getBuffer(PIXELS), matrix, x + rx * offset, y - (side == 1 ? 0.19 : 0.13) * size, z + rz * offset, rx, rz, (side == 1 ? 0.27F : 0.24F) * size, 0.34F * size, alpha, side < 0);
                    }
                } else if (p.effect() == MoodVisualState.Effect.SUNNY_RAINBOW) {
                    usedSun = true;
                    if (hasCloud) { x += rx * 0.84 * size; z += rz * 0.84 * size; y += 0.10 * size; }
                    quad(buffers.getBuffer(RAINBOW), matrix, x + rx * 0.12 * size, y - 0.06 * size, z + rz * 0.12 * size, rx, rz, 0.66F * size, 0.40F * size, alpha, light);
                    // The sun is nudged 0.005 along the horizontal direction toward the camera, so
                    // it sits just in front of the rainbow quad. Math.max keeps the nudge finite
                    // when the camera is nearly overhead.
                    quad(buffers.getBuffer(SUN), matrix, x - rx * 0.20 * size + dx / Math.max(length, 1.0) * 0.005, y + 0.08 * size, z - rz * 0.20 * size + dz / Math.max(length, 1.0) * 0.005, rx, rz, 0.36F * size, 0.36F * size, alpha, light);
                } else if (p.effect() == MoodVisualState.Effect.QUESTION) {
                    usedQuestion = true;
                    y += Math.sin(age * 0.18) * 0.025 * s;
                    quad(buffers.getBuffer(QUESTION), matrix, x, y, z, rx, rz, 0.26F * size, 0.36F * size, alpha, light);
                    // A questionCount of 2 adds a second, smaller mark up and to the right.
                    if (p.questionCount() == 2) {
                        quad(buffers.getBuffer(QUESTION), matrix, x + rx * 0.24 * size, y + 0.12 * size, z + rz * 0.24 * size, rx, rz, 0.18F * size, 0.25F * size, alpha, light);
                    }
                }
            }

        }

        // Flush only the batches that were drawn into this frame.
        if (usedPixels) buffers.method_22994(PIXELS);
        // DROP is flushed whenever a cloud was drawn, even if none of its drops were young enough
        // to emit geometry.
        if (usedClouds) buffers.method_22994(DROP);
        if (usedSun) { buffers.method_22994(RAINBOW); buffers.method_22994(SUN); }
        if (usedQuestion) buffers.method_22994(QUESTION);
    }

    /**
     * Fades in linearly over 5 ticks. Timed layers (duration > 0) are then scaled by the remaining
     * time over the fade length, which is end − fadeStartTick when set and 12 otherwise. Example:
     * start 100, duration 40, no fade start, now 134 gives 1 × (140 − 134) / 12 = 0.5. Math.max
     * keeps the divisor at least 1.
     */
    private static float alpha(MoodVisualState.Snapshot p, double now) {
        double age = now - p.startServerTick();
        float alpha = class_3532.method_15363((float) (age / 5.0), 0.0F, 1.0F);
        if (p.duration() > 0) {
            double end = p.startServerTick() + p.duration();
            double fadeDuration = p.fadeStartTick() >= 0 ? end - p.fadeStartTick() : 12.0;
            alpha *= class_3532.method_15363((float) ((end - now) / Math.max(1.0, fadeDuration)), 0.0F, 1.0F);
        }
        return alpha;
    }

    /**
     * Builds a quad centered on x, y, z, spanning width along (rx, rz) and height vertically, with
     * UVs mapping the whole texture top-left to bottom-left.
     */
    private static void quad(class_4588 consumer, Matrix4f matrix, double x, double y, double z, float rx, float rz, float width, float height, float alpha, int light) {
        float hx = rx * width / 2.0F;
        float hz = rz * width / 2.0F;
        float hh = height / 2.0F;
        vertex(consumer, matrix, x - hx, y + hh, z - hz, 0.0F, 0.0F, alpha, light, rx, rz);
        vertex(consumer, matrix, x + hx, y + hh, z + hz, 1.0F, 0.0F, alpha, light, rx, rz);
        vertex(consumer, matrix, x + hx, y - hh, z + hz, 1.0F, 1.0F, alpha, light, rx, rz);
        vertex(consumer, matrix, x - hx, y - hh, z - hz, 0.0F, 1.0F, alpha, light, rx, rz);
    }

    private static void vertex(class_4588 consumer, Matrix4f matrix, double x, double y, double z, float u, float vCoord, float alpha, int light, float rx, float rz) {
        // (−rz, 0, rx) works out to (dx, 0, dz) over the length, so before the view transform the
        // normal points horizontally toward the camera.
        NORMAL.transform(NORMAL_VECTOR.set(-rz, 0.0F, rx));
        consumer.method_22918(matrix, (float) x, (float) y, (float) z).method_22915(1.0F, 1.0F, 1.0F, alpha)
                .method_22913(u, vCoord).method_22922(class_4608.field_21444).method_60803(light)
                .method_22914(NORMAL_VECTOR.x, NORMAL_VECTOR.y, NORMAL_VECTOR.z);
    }
}
