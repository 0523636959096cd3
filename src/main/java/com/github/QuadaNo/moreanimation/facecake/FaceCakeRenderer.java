/*
 * Keeps a per-maid snapshot of the head's world matrix and uses it to place and draw a cake mesh
 * over the maid's face. The stage handler advances a frame counter at AFTER_SKY, records the
 * projection and opens the entity window, then closes it at AFTER_ENTITIES or AFTER_LEVEL. accepts
 * limits every capture and draw to that window. A backend passes the head matrix to capture, which
 * checks it and stores the world-space face center. Later in the same frame, draw composes that
 * head with the per-face local matrix.
 */
package com.github.QuadaNo.moreanimation.facecake;

import com.github.QuadaNo.moreanimation.client.StandingHandRenderSpace;
import com.github.QuadaNo.moreanimation.client.tears.TearProfile;
import com.github.QuadaNo.moreanimation.compat.animation.MaidAnimationData;
import com.github.QuadaNo.moreanimation.platform.client.RenderGuiEvent;
import com.github.QuadaNo.moreanimation.platform.client.RenderLevelStageEvent;
import com.github.QuadaNo.moreanimation.platform.event.SubscribeEvent;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.class_1059;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3966;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_761;

import org.apache.logging.log4j.LogManager;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * 脸部锚点快照与翻脸道具实体绘制器。
 *
 * <p>该类直接消费各后端捕获的头部世界矩阵。快照缓存在 {@link #clear()} 与 {@link #forget(UUID)} 中显式清除。</p>
 */
public final class FaceCakeRenderer {
    /** 蛋糕网格相对脸部尺寸的宽、高、厚比例。 */
    public static final float FACE_CAKE_WIDTH_SCALE = 0.9F;
    public static final float FACE_CAKE_HEIGHT_SCALE = 0.75F;
    public static final float FACE_CAKE_DEPTH_SCALE = 0.42F;
    /** 贴合偏移：沿头部局部 Z 的前移量，以及按脸高比例的垂直偏移。 */
    public static final float FACE_CAKE_FORWARD_OFFSET = 0.006F;
    public static final float FACE_CAKE_VERTICAL_OFFSET = -0.08F;
    /**
     * Once the map holds this many entries and another snapshot is needed, the whole map is
     * cleared rather than one entry being evicted.
     */
    private static final int MAX_SNAPSHOTS = 128;
    /**
     * Largest snapshot age, in world ticks, that available() allows; a snapshot taken 3 ticks
     * earlier counts as stale.
     */
    private static final int MAX_AGE = 2;
    /**
     * Scratch objects shared by every call, so their contents are only meaningful inside the
     * method that just wrote them.
     */
    private static final class_4587 WORK = new class_4587();
    private static final Matrix4f PROJECTION = new Matrix4f();
    private static final Vector3f POINT = new Vector3f();
    private static final Map<UUID, Snapshot> SNAPSHOTS = new HashMap<>();
    /**
     * Incremented once per level render at AFTER_SKY; snapshots compare against it to tell this
     * frame's capture from an older one.
     */
    private static long frame;
    private static boolean entityPass;

    private FaceCakeRenderer() {}

    public static void clear() { SNAPSHOTS.clear(); entityPass = false; FaceCakeAnchors.clear(); }
    public static void forget(UUID maid) { SNAPSHOTS.remove(maid); }

    public static boolean available(EntityMaid maid) {
        var snapshot = SNAPSHOTS.get(maid.method_5667());
        // The age must fall between 0 and MAX_AGE ticks, so a negative difference, where world
        // time is behind the snapshot tick, also fails.
        return snapshot != null && snapshot.valid && snapshot.current(maid) && !maid.method_5767()
                && maid.method_37908().method_8510() - snapshot.tick >= 0L
                && maid.method_37908().method_8510() - snapshot.tick <= MAX_AGE;
    }

    /** 仅返回仍有效且未过期的脸部中心世界坐标；否则返回 null。 */
    public static class_243 freshFaceCenter(EntityMaid maid) {
        return available(maid) ? SNAPSHOTS.get(maid.method_5667()).center : null;
    }

    public static boolean accepts(EntityMaid maid, class_4597 buffers) {
        var minecraft = class_310.method_1551();
        // 4096 is 64 blocks squared. The projection must match the one recorded at AFTER_SKY to
        // within 0.0001, so calls made under any other projection are rejected.
        return entityPass && StandingHandRenderSpace.worldPass() && maid.method_37908() == minecraft.field_1687
                && maid.method_5805() && !maid.method_31481() && !maid.method_5767()
                && !MaidAnimationData.shouldForceFox(maid) && buffers == minecraft.method_22940().method_23000()
                && minecraft.field_1773.method_19418().method_19326().method_1025(maid.method_19538()) <= 4096D
                && PROJECTION.equals(RenderSystem.getProjectionMatrix(), 0.0001F) && FaceCakeClient.wantsAnchors(maid);
    }

    /** 消费当前头部矩阵；缓存仅在需要翻脸道具锚点时生成。 */
    public static void capture(EntityMaid maid, String backend, Object runtime, Object revision, Object texture,
                               TearProfile.Face selected, Matrix4f actualHead, class_4597 buffers, int light) {
        // A model-type flag that disagrees with the reporting backend means that backend is not
        // the one drawing this maid, so its matrix is ignored.
        if (!accepts(maid, buffers) || maid.isYsmModel() != backend.equals("ysm")) return;
        var snapshot = SNAPSHOTS.get(maid.method_5667());
        // Runtime and revision are compared by identity and texture by equality; a change in any
        // of them, or in the maid state checked by current(), rebuilds the snapshot and recomputes
        // its local matrix.
        if (snapshot == null || !snapshot.current(maid) || snapshot.runtime != runtime ||
                snapshot.revision != revision || !Objects.equals(snapshot.texture, texture) || snapshot.face != selected) {
            if (SNAPSHOTS.size() >= MAX_SNAPSHOTS) SNAPSHOTS.clear();
            snapshot = new Snapshot(maid, backend, runtime, revision, texture, selected);
            SNAPSHOTS.put(maid.method_5667(), snapshot);
        }
        // Only the first capture in a frame counts, so later render passes in the same frame
        // cannot overwrite it.
        if (snapshot.frame == frame) return;
        // valid is cleared before the checks, so every early return below leaves a snapshot that
        // available() and draw() refuse.
        snapshot.frame = frame; snapshot.tick = maid.method_37908().method_8510(); snapshot.valid = false;
        // A 3x3 determinant near zero means the head is collapsed or mirrored, which makes the
        // inverse-transpose normal matrix meaningless.
        if (snapshot.local == null || actualHead == null || !actualHead.isFinite() || actualHead.determinant3x3() <= 1.0E-8F) { warn(snapshot); return; }
        // The column lengths are the head's scale along each local axis.
        float sx = actualHead.getColumn(0, POINT).length(), sy = actualHead.getColumn(1, POINT).length(),
                sz = actualHead.getColumn(2, POINT).length();
        if (!Float.isFinite(sx + sy + sz) || sx < 0.02F || sy < 0.02F || sz < 0.02F || sx > 6F || sy > 6F || sz > 6F) { warn(snapshot); return; }
        // With sx = 1 and a face 8 pixels wide, the rendered width is 0.5, inside the 0.04 to 2
        // range.
        float renderedWidth = sx * selected.width() / 16F;
        float renderedHeight = sy * selected.height() / 16F;
        if (renderedWidth < 0.04F || renderedHeight < 0.04F || renderedWidth > 2F || renderedHeight > 2F) { warn(snapshot); return; }
        // 锚点随头部矩阵旋转与缩放；垂直偏移按脸高比例缩放。
        actualHead.transformPosition(POINT.set(selected.x() / 16F,
                selected.y() / 16F + FACE_CAKE_VERTICAL_OFFSET * selected.height() / 16F,
                selected.z() / 16F - FACE_CAKE_FORWARD_OFFSET));
        // The head matrix gives a position relative to the camera, so the camera position is added
        // to make it a world coordinate.
        snapshot.center = class_310.method_1551().field_1773.method_19418().method_19326()
                .method_1031(POINT.x, POINT.y, POINT.z);
        // 25 is 5 blocks squared: an anchor farther than that from the maid's position is treated
        // as a bad matrix.
        if (snapshot.center.method_1025(maid.method_19538()) > 25D) { warn(snapshot); return; }
        snapshot.valid = true; snapshot.head.set(actualHead);
    }

    public static void draw(EntityMaid maid, class_4597 buffers, int light) {
        if (!accepts(maid, buffers)) return;
        var snapshot = SNAPSHOTS.get(maid.method_5667());
        // Drawing needs a valid capture from this same frame and happens at most once per frame.
        if (snapshot == null || !snapshot.valid || snapshot.frame != frame || snapshot.drawn == frame || !snapshot.current(maid)) return;
        snapshot.drawn = frame;
        if (FaceCakeClient.has(maid)) {
            // The pose is head × local. The normal matrix is the inverse transpose of that pose's
            // 3x3 part.
            WORK.method_23760().method_23761().set(snapshot.head).mul(snapshot.local);
            WORK.method_23760().method_23762().set(WORK.method_23760().method_23761()).invert().transpose();
            FaceCakeModelCache.draw(FaceCakeClient.stage(maid), WORK.method_23760(),
                    buffers.getBuffer(class_1921.method_23578(class_1059.field_5275)), light);
        }
        if (FaceCakeClient.debug()) debug(snapshot, snapshot.head, buffers);
    }

    /**
     * Builds the head-space transform for the cake mesh, or returns null when the face is missing
     * or outside 0.08 to 1.5 blocks. For an 8×8 pixel face: horizontal = 0.45/0.875 ≈ 0.514,
     * vertical = 0.375/0.875 ≈ 0.429, and depth = 0.429 × 0.42 ≈ 0.18.
     */
    private static Matrix4f local(TearProfile.Face face) {
        if (face == null) return null;
        float width = face.width() / 16F;
        float height = face.height() / 16F;
        if (!Float.isFinite(width + height + face.x() + face.y() + face.z()) || width < 0.08F || height < 0.08F || width > 1.5F || height > 1.5F) return null;
        float meshScaleX = FACE_CAKE_WIDTH_SCALE;
        float meshScaleZ = FACE_CAKE_HEIGHT_SCALE;
        // Dividing by 0.875 makes the 14/16-wide span that debug() outlines (1/16 to 15/16) equal
        // to the clamped size.
        float horizontal = Math.min(1.3F, Math.max(0.07F, width * meshScaleX)) / 0.875F;
        float vertical = Math.min(1.1F, Math.max(0.06F, height * meshScaleZ)) / 0.875F;
        // Applied to vertices in reverse order: center the unit mesh on the origin, scale it, turn
        // it 90° about X, then move it to the anchor in front of the face.
        return new Matrix4f().translate(face.x() / 16F,
                face.y() / 16F + FACE_CAKE_VERTICAL_OFFSET * height,
                face.z() / 16F - FACE_CAKE_FORWARD_OFFSET).rotateX(1.5707963267948966F)
                .scale(horizontal, Math.min(horizontal, vertical) * FACE_CAKE_DEPTH_SCALE, vertical)
                .translate(-0.5F, -0.5F, -0.5F);
    }

    private static void warn(Snapshot snapshot) {
        // Logs at most once per snapshot and only in debug mode, so a face that keeps failing does
        // not flood the log.
        if (snapshot.warned || !FaceCakeClient.debug()) return;
        snapshot.warned = true;
        LogManager.getLogger().debug("蛋糕脸部锚点暂不可用：{} / {} / {}", snapshot.maid.method_5667(),
                snapshot.backend, snapshot.face == null ? "无可靠脸部几何" : snapshot.face.id());
    }

    /**
     * Draws the mesh bounds in the composed pose, then three markers in head space: red at the
     * face origin, green at the shifted anchor, and a blue stick 0.12 long from the anchor toward
     * -Z.
     */
    private static void debug(Snapshot snapshot, Matrix4f head, class_4597 buffers) {
        var lines = buffers.getBuffer(class_1921.method_23594());
        WORK.method_23760().method_23761().set(head).mul(snapshot.local);
        WORK.method_23760().method_23762().set(WORK.method_23760().method_23761()).invert().transpose();
        class_761.method_22980(WORK, lines, 1 / 16D, 0D, 1 / 16D, 15 / 16D, 8 / 16D, 15 / 16D, 0.20F, 1F, 1F, 1F);
        // The pose is reset to the bare head matrix so the markers use the face's own pixel
        // coordinates.
        WORK.method_23760().method_23761().set(head); WORK.method_23760().method_23762().set(head).invert().transpose();
        float px = snapshot.face.x() / 16F, py = snapshot.face.y() / 16F, pz = snapshot.face.z() / 16F;
        double forwardSize = 0.006D;
        class_761.method_22980(WORK, lines, px - 0.008D, py - 0.008D, pz - 0.008D, px + 0.008D, py + 0.008D, pz + 0.008D, 1F, 0.2F, 0.2F, 1F);
        float anchorY = py + FACE_CAKE_VERTICAL_OFFSET * snapshot.face.height() / 16F;
        float anchorZ = pz - FACE_CAKE_FORWARD_OFFSET;
        class_761.method_22980(WORK, lines, px-forwardSize, anchorY-forwardSize, anchorZ-forwardSize,
                px+forwardSize, anchorY+forwardSize, anchorZ+forwardSize, 0.2F, 1F, 0.2F, 1F);
        class_761.method_22980(WORK, lines, px - 0.002D, anchorY - 0.002D, anchorZ - 0.12D,
                px + 0.002D, anchorY + 0.002D, anchorZ, 0.3F, 0.5F, 1F, 1F);
    }

    /**
     * AFTER_SKY starts a new frame and opens the entity window; either later stage closes it, so
     * captures made after entities are drawn are refused.
     */
    @SubscribeEvent public static void stage(RenderLevelStageEvent event) {
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_SKY) { frame++; entityPass = true; PROJECTION.set(RenderSystem.getProjectionMatrix()); }
        else if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_ENTITIES || event.getStage() == RenderLevelStageEvent.Stage.AFTER_LEVEL) entityPass = false;
    }

    /**
     * In debug mode, shows the snapshot of the maid under the crosshair: backend, face or model
     * id, head, cake stage and anchor kind.
     */
    @SubscribeEvent public static void hud(RenderGuiEvent.Post event) {
        var client = class_310.method_1551();
        if (FaceCakeClient.debug() && client.field_1765 instanceof class_3966 hit && hit.method_17782() instanceof EntityMaid maid) {
            var snapshot = SNAPSHOTS.get(maid.method_5667());
            if (snapshot == null) return;
            var anchor = class_2561.method_43471("gui.moreanimation.facecake.anchor." + (snapshot.face == null ? "unsupported" : snapshot.face.eyes() ? "eyes" : "head"));
            event.getGuiGraphics().method_27535(client.field_1772, class_2561.method_43469("gui.moreanimation.facecake.debug", snapshot.backend,
                    snapshot.face == null ? snapshot.model : snapshot.face.id(), snapshot.face == null ? "-" : snapshot.face.head(),
                    FaceCakeClient.stage(maid), anchor), 8, 42, 0xFFDD99);
        }
    }

    /**
     * Snapshot count followed by the model cache's own metrics, as a single line.
     */
    public static String metrics() { return "snapshots=" + SNAPSHOTS.size() + " " + FaceCakeModelCache.metrics(); }

    /**
     * One maid's capture state. Its final fields record the maid's identity at creation; the
     * mutable fields are rewritten by capture() and draw() each frame.
     */
    private static final class Snapshot {
        final EntityMaid maid;
        final Object runtime, revision, texture;
        final String backend, model, ysmModel, ysmTexture;
        final int form;
        final boolean ysm;
        final TearProfile.Face face;
        final Matrix4f local, head = new Matrix4f();
        class_243 center;
        /**
         * -1 never equals the frame counter, so a new snapshot counts as neither captured nor
         * drawn in the current frame.
         */
        long tick, frame = -1L, drawn = -1L;
        boolean valid, warned;
        Snapshot(EntityMaid maid, String backend, Object runtime, Object revision, Object texture, TearProfile.Face face) {
            this.maid = maid; this.backend = backend; this.runtime = runtime; this.revision = revision; this.texture = texture;
            this.face = face; model = maid.getModelId(); ysmModel = maid.getYsmModelId(); ysmTexture = maid.getYsmModelTexture();
            ysm = maid.isYsmModel(); form = MaidAnimationData.formMode(maid); local = FaceCakeRenderer.local(face);
        }

        /**
         * True only for the same entity object, in the current client world, still alive and not
         * removed, with unchanged model ids, texture and form mode.
         */
        boolean current(EntityMaid live) {
            return maid == live && live.method_37908() == class_310.method_1551().field_1687 && live.method_5805()
                    && !live.method_31481() && model.equals(live.getModelId()) && ysm == live.isYsmModel()
                    && ysmModel.equals(live.getYsmModelId()) && ysmTexture.equals(live.getYsmModelTexture())
                    && form == MaidAnimationData.formMode(live);
        }
    }
}
