/*
 * Draws a wool-textured blanket for each visible sleep-blanket entity, either from a precomputed
 * mesh or from a built-in fallback shape. render checks visibility, a config flag and camera
 * distance, then picks a wool sprite by the entity's dye color. It turns and shifts the pose to
 * the bed's facing before writing any vertices. With a mesh, drawContour streams a packed vertex
 * array; otherwise top, side and foot compute vertices from BlanketShape and quad turns each four
 * of them into a lit face. Debug lines and a text label are added when debug() is true.
 */
package com.github.QuadaNo.moreanimation.sleepblanket;

import com.github.QuadaNo.moreanimation.platform.client.EntityRenderersEvent;
import com.github.QuadaNo.moreanimation.platform.event.SubscribeEvent;

import java.util.function.Function;

import net.minecraft.class_1058;
import net.minecraft.class_1059;
import net.minecraft.class_1767;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5617;
import net.minecraft.class_761;
import net.minecraft.class_7833;
import net.minecraft.class_897;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class SleepBlanketRenderer extends class_897<SleepBlanketEntity> {
    /**
     * Wool sprite ids indexed by dye color id, sixteen slots filled once by the static block
     * below.
     */
    private static final class_2960[] WOOL = new class_2960[16];
    static {
        // Each entry is the vanilla "block/<color>_wool" texture in the minecraft namespace,
        // stored at that color's numeric id so render can index it directly by the entity's color.
        for (class_1767 color : class_1767.values()) WOOL[color.method_7789()] = class_2960.method_60655("minecraft", "block/" + color.method_7792() + "_wool");
    }
    /**
     * Zeroes the inherited field_4673 after the superclass constructor runs.
     */
    public SleepBlanketRenderer(class_5617.class_5618 context) { super(context); field_4673 = 0; }

    @SubscribeEvent
    public static void register(EntityRenderersEvent.RegisterRenderers event) { event.registerEntityRenderer(SleepBlankets.TYPE.get(), SleepBlanketRenderer::new); }

    /**
     * Reports the block atlas as the texture, the same atlas the wool sprites and the render layer
     * below come from.
     */
    @Override public class_2960 method_3931(SleepBlanketEntity entity) { return class_1059.field_5275; }

    @Override public void method_3936(SleepBlanketEntity entity, float yaw, float partial, class_4587 poses, class_4597 buffers, int light) {
        if (!entity.blanketVisible() || !BlanketRenderConfig.RENDER.get()) return;
        // Skip blankets farther than 64 blocks from the camera
        if (entity.method_19538().method_1025(class_310.method_1551().field_1773.method_19418().method_19326()) > 64 * 64) return;
        // A null mesh means the fallback shape is used, but only if BlanketSupport.fallback allows
        // it; otherwise nothing is drawn.
        BlanketSurface.Mesh mesh = BlanketSupport.mesh(entity);
        if (mesh == null && !BlanketSupport.fallback(entity)) return;
        Function<class_2960, class_1058> atlas = class_310.method_1551().method_1549(class_1059.field_5275);
        class_1058 sprite = atlas.apply(WOOL[entity.color().method_7789()]);
        // If the color's wool sprite resolves to the "missingno" placeholder, the sprite for color
        // id 0 is used instead.
        if (sprite.method_45851().method_45816().method_12832().equals("missingno")) sprite = atlas.apply(WOOL[0]);
        // Matched by the pop after both branches, so the label below is drawn with the unrotated
        // pose.
        poses.method_22903();
        // Rotates by 180 minus the bed facing's angle so the blanket lines up with the bed.
        poses.method_22907(class_7833.field_40716.rotationDegrees(180 - entity.bed().facing().method_10144()));
        poses.method_22904(0, BlanketShape.SURFACE_OFFSET, -0.5);
        // Both the mesh and the fallback branch write into this single block-atlas buffer.
        class_4588 v = buffers.getBuffer(class_1921.method_23578(class_1059.field_5275));
        if (mesh != null) {
            // drawMesh may return null, in which case drawContour writes nothing.
            drawContour(poses, v, sprite, light, BlanketSupport.drawMesh(entity));
            if (debug()) drawDebug(poses, buffers, entity, mesh);
        } else {
            // Fallback shape: top surface, hanging sides and foot drape
            for (int j = 0; j < BlanketShape.LENGTH_SEGMENTS; j++) {
                // t0 and t1 are fractions along the bed's length; for example with 8 segments, j =
                // 2 gives 0.25 and 0.375.
                float t0 = j / (float) BlanketShape.LENGTH_SEGMENTS, t1 = (j + 1) / (float) BlanketShape.LENGTH_SEGMENTS;
                // Each pair of adjacent cross-section columns makes one strip; U is (CROSS_X +
                // 0.5) × 16, so a column at -0.5 maps to texel 0 and one at 0.5 to texel 16.
                for (int i = 0; i < BlanketShape.CROSS_X.length - 1; i++)
                    quad(poses, v, sprite, light, top(i, t0), top(i, t1), top(i + 1, t1), top(i + 1, t0), (BlanketShape.CROSS_X[i] + 0.5f) * 16, t0 * 16, (BlanketShape.CROSS_X[i + 1] + 0.5f) * 16, t1 * 16);
                for (int side : new int[]{-1, 1}) {
                    // Start and end are swapped for side 1, which reverses the vertex order, so
                    // the normal computed in quad mirrors between the two sides.
                    float start = side < 0 ? t0 : t1, end = side < 0 ? t1 : t0;
                    for (int k = 0; k < BlanketShape.DRAPE_SEGMENTS; k++) {
                        float d0 = k / (float) BlanketShape.DRAPE_SEGMENTS, d1 = (k + 1) / (float) BlanketShape.DRAPE_SEGMENTS;
                        // Drape V covers only a quarter of the texture, so a full drop spans 0 to
                        // 4 texels.
                        quad(poses, v, sprite, light, side(side, start, d0), side(side, start, d1), side(side, end, d1), side(side, end, d0), start * 16, d0 * .25f * 16, end * 16, d1 * .25f * 16);
                    }
                }
            }
            // Same z as the constant inside foot(), and reused for the debug box below.
            float foot = 2.03f;
            // One strip per drape row across each column pair, draping down over the end of the
            // bed.
            for (int i = 0; i < BlanketShape.CROSS_X.length - 1; i++) for (int k = 0; k < BlanketShape.DRAPE_SEGMENTS; k++) {
                float d0 = k / (float) BlanketShape.DRAPE_SEGMENTS, d1 = (k + 1) / (float) BlanketShape.DRAPE_SEGMENTS;
                quad(poses, v, sprite, light, foot(i, d0), foot(i, d1), foot(i + 1, d1), foot(i + 1, d0), (BlanketShape.CROSS_X[i] + 0.5f) * 16, d0 * .25f * 16, (BlanketShape.CROSS_X[i + 1] + 0.5f) * 16, d1 * .25f * 16);
            }
            // Draws two outline boxes in the fallback case, one cyan reaching past the foot and
            // one yellow.
            if (field_4676.method_3958()) {
                class_4588 debugLines = buffers.getBuffer(class_1921.method_23594());
                class_761.method_22980(poses, debugLines, -0.597000002861023, 0.3149999678134918, 0.8799999952316284, 0.597000002861023, 0.9120000004768372, foot + .055f, 0, 1, 1, 1);
                class_761.method_22980(poses, debugLines, -0.5199999809265137, 0.57, 0, 0.5199999809265137, 0.5899999737739563, 0.8799999952316284, 1, 1, 0, 1);
            }
        }
        poses.method_22909();
        // Label shows head position, facing, maid id or "?" when absent, and the support status.
        if (debug()) this.method_3926(entity, class_2561.method_43470(entity.bed().head().method_23854() + " / " + entity.bed().facing() + " / " + entity.maidId().map(Object::toString).orElse("?") + " / " + BlanketSupport.status(entity)), poses, buffers, light, partial);
    }

    /**
     * True if the config debug flag is set or field_4676.method_3958() returns true.
     */
    private boolean debug() { return BlanketRenderConfig.DEBUG.get() || field_4676.method_3958(); }

    /**
     * Writes a prebuilt vertex array through the current pose, doing the matrix math inline
     * instead of handing the matrix to the buffer for each vertex.
     */
    private static void drawContour(class_4587 poses, class_4588 out, class_1058 sprite, int light, BlanketDrawMesh mesh) {
        if (mesh == null) return;
        long started = System.nanoTime();
        // Each vertex: x, y, z, nx, ny, nz, u, v
        float[] data = mesh.vertices();
        class_4587.class_4665 pose = poses.method_23760();
        Matrix4f p = pose.method_23761(); Matrix3f n = pose.method_23762();
        // Matrix entries are copied into locals once; JOML stores columns, so x' = m00·x + m10·y +
        // m20·z + m30, and the same holds for the y and z rows.
        float p00 = p.m00(), p01 = p.m01(), p02 = p.m02(), p10 = p.m10(), p11 = p.m11(), p12 = p.m12(), p20 = p.m20(), p21 = p.m21(), p22 = p.m22(), p30 = p.m30(), p31 = p.m31(), p32 = p.m32();
        float n00 = n.m00(), n01 = n.m01(), n02 = n.m02(), n10 = n.m10(), n11 = n.m11(), n12 = n.m12(), n20 = n.m20(), n21 = n.m21(), n22 = n.m22();
        for (int k = 0; k < data.length; k += 8) {
            float x = data[k], y = data[k+1], z = data[k+2], nx = data[k+3], ny = data[k+4], nz = data[k+5];
            // Stored U and V are in texels; dividing by 16 maps them into the sprite's range on
            // the atlas.
            out.method_22912(p00*x+p10*y+p20*z+p30, p01*x+p11*y+p21*z+p31, p02*x+p12*y+p22*z+p32).method_1336(255,255,255,255).method_22913(sprite.method_4580(data[k+6]/16f), sprite.method_4570(data[k+7]/16f)).method_22922(class_4608.field_21444).method_60803(light).method_22914(n00*nx+n10*ny+n20*nz, n01*nx+n11*ny+n21*nz, n02*nx+n12*ny+n22*nz);
        }
        // Hands the elapsed nanoseconds to BlanketSupport.
        BlanketSupport.drew(System.nanoTime() - started);
    }

    private static Vector3f vec(class_243 p) { return new Vector3f((float) p.field_1352, (float) p.field_1351, (float) p.field_1350); }
    /**
     * Draws local axes, the support frame's boxes and the outline of the mesh's filled cells.
     */
    private static void drawDebug(class_4587 p, class_4597 buffers, SleepBlanketEntity entity, BlanketSurface.Mesh mesh) {
        class_4588 out = buffers.getBuffer(class_1921.method_23594());
        // Axes start at height 0.58 and are half a block long: red x, green y, blue z.
        line(p, out, new class_243(0, .58, 0), new class_243(.5, .58, 0), 1f, 0f, 0f);
        line(p, out, new class_243(0, .58, 0), new class_243(0, 1.08, 0), 0f, 1f, 0f);
        line(p, out, new class_243(0, .58, 0), new class_243(0, .58, .5), 0f, 0f, 1f);
        BlanketSupport.Frame frame = BlanketSupport.frame(entity);
        // For the 8 box corners and axis bits 1, 2 and 4, an edge joins corner i to i | axis
        // whenever that bit is clear, giving 12 edges; e.g. i = 0 and axis = 1 join corners 0 and
        // 1. Head parts are orange, tail parts cyan and the rest blue.
        if (frame != null) for (BlanketSupport.Part part : frame.parts()) for (int i = 0; i < 8; i++) for (int axis = 1; axis <= 4; axis *= 2) if ((i & axis) == 0) {
            boolean head = part.role() == BlanketSupport.Role.HEAD, tail = part.role() == BlanketSupport.Role.TAIL;
            line(p, out, part.corners().get(i), part.corners().get(i | axis), head ? 1f : 0f, tail ? 1f : .5f, head ? 0f : 1f);
        }
        // Outlines the filled region: a cell edge is drawn only where the neighbouring cell across
        // it is empty. Edges facing z - 1 are yellow and all others cyan.
        for (int z = 0; z < mesh.rows(); z++) for (int x = 0; x < mesh.columns(); x++) if (mesh.cell(x, z)) {
            int a = mesh.index(x, z), b = mesh.index(x, z + 1), c = mesh.index(x + 1, z + 1), d = mesh.index(x + 1, z);
            if (!mesh.cell(x - 1, z)) line(p, out, mesh.points()[a], mesh.points()[b], 0, 1, 1);
            if (!mesh.cell(x + 1, z)) line(p, out, mesh.points()[c], mesh.points()[d], 0, 1, 1);
            if (!mesh.cell(x, z - 1)) line(p, out, mesh.points()[a], mesh.points()[d], 1, 1, 0);
            if (!mesh.cell(x, z + 1)) line(p, out, mesh.points()[b], mesh.points()[c], 0, 1, 1);
        }
    }

    private static void line(class_4587 p, class_4588 out, class_243 a, class_243 b, float r, float g, float blue) {
        // Both endpoints share the line's unit direction as their normal.
        Vector3f n = vec(b.method_1020(a).method_1029());
        for (class_243 point : new class_243[]{a, b}) out.method_22918(p.method_23760().method_23761(), (float) point.field_1352, (float) point.field_1351, (float) point.field_1350).method_22915(r, g, blue, 1f).method_60831(p.method_23760(), n.x, n.y, n.z);
    }

    /**
     * x is the cross-section position scaled by WIDTH; z runs from HEAD_OPENING_LENGTH at t = 0 to
     * that plus LENGTH at t = 1.
     */
    private static Vector3f top(int column, float t) { return new Vector3f(BlanketShape.CROSS_X[column] * BlanketShape.WIDTH, BlanketShape.topHeight(column, t), BlanketShape.HEAD_OPENING_LENGTH + BlanketShape.LENGTH * t); }
    /**
     * Height blends from column 0's top height at drop 0 to the hem height at drop 1.
     */
    private static Vector3f side(int side, float t, float drop) { float y = BlanketShape.topHeight(0, t); return new Vector3f(BlanketShape.sideX(side, t, drop), y + (BlanketShape.hemHeight(t) - y) * drop, BlanketShape.HEAD_OPENING_LENGTH + BlanketShape.LENGTH * t); }
    /**
     * As x + 0.5 goes from 0 to 1, the sine runs three full cycles, ruffling the hem; the flare
     * term 1 - 4x² is 1 at x = 0 and 0 at x = ±0.5, so the middle pushes out farthest, and the
     * width grows by 0.11 per unit of drop.
     */
    private static Vector3f foot(int column, float drop) { float x = BlanketShape.CROSS_X[column], y = BlanketShape.topHeight(column, 1f), wave = (float) Math.sin((x + .5f) * Math.PI * 6); float hem = BlanketShape.hemHeight(1f) + BlanketShape.HEM_WAVE * wave; return new Vector3f(x * (BlanketShape.WIDTH + .11f * drop), y + (hem - y) * drop, 2.03f + drop * BlanketShape.HEM_FLARE * (1f - 4f * x * x)); }

    private static void quad(class_4587 poses, class_4588 out, class_1058 sprite, int light, Vector3f a, Vector3f b, Vector3f c, Vector3f d, float u0, float v0, float u1, float v1) {
        // Normal is (b - a) × (d - a), so it depends on the order the caller passes the corners
        // in.
        Vector3f normal = new Vector3f(b).sub(a).cross(new Vector3f(d).sub(a)).normalize();
        // Corners take UVs (u0,v0), (u0,v1), (u1,v1), (u1,v0) in order.
        vertex(poses, out, sprite, light, a, normal, u0, v0); vertex(poses, out, sprite, light, b, normal, u0, v1); vertex(poses, out, sprite, light, c, normal, u1, v1); vertex(poses, out, sprite, light, d, normal, u1, v0);
    }

    private static void vertex(class_4587 poses, class_4588 out, class_1058 sprite, int light, Vector3f p, Vector3f normal, float u, float v) {
        // Full-white color, no overlay and the given light, with UVs scaled from texels to the
        // sprite like drawContour.
        out.method_22918(poses.method_23760().method_23761(), p.x, p.y, p.z).method_1336(255, 255, 255, 255).method_22913(sprite.method_4580(u / 16f), sprite.method_4570(v / 16f)).method_22922(class_4608.field_21444).method_60803(light).method_60831(poses.method_23760(), normal.x, normal.y, normal.z);
    }
}
