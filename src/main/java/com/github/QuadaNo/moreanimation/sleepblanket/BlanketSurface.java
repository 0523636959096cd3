/*
 * Turns the parts of a support frame into a sheet mesh that drapes over them. Head parts only
 * define an Opening, and their highest z sets a neck edge that trims the sheet's near side. Every
 * other part that is not ignored acts as support: its eight corners are split into triangles,
 * clipped per grid cell by ClipWork, and used to raise a floor. The heights are then relaxed, a
 * set of cells is chosen to keep, drops are eased using the previous Mesh, and vertex normals are
 * summed. The previous Mesh is only read, to widen the grid and to ease the sheet down.
 */
package com.github.QuadaNo.moreanimation.sleepblanket;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import net.minecraft.class_243;

public final class BlanketSurface {
    /**
     * Finest grid spacing; build doubles it until the span fits within MAX_CELLS - 2 cells.
     */
    public static final double CELL = 1D / 12D;
    /**
     * Added above the highest clipped triangle point in raster so the sheet sits slightly above
     * each support.
     */
    public static final double CLEARANCE = 0.045D;
    public static final double MARGIN = 0.25D;
    public static final double BED_HEIGHT = 0.575D;
    public static final int MAX_CELLS = 64;
    public static final int RELAX_PASSES = 12;
    public static final double THICKNESS = 0.025D;
    public static final double NECK_MARGIN = 0.02D;
    public static final double NECK_WAVE = 0.008D;
    /**
     * Four-index faces into a part's eight-entry corner list; raster splits each face into
     * triangles (0,1,2) and (0,2,3).
     */
    private static final int[][] FACES = {{0,2,3,1},{4,5,7,6},{0,1,5,4},{2,6,7,3},{0,4,6,2},{1,3,7,5}};

    private BlanketSurface() {}

    /**
     * Built from the head bounds: centre x/z, half-extents padded and held to at least 0.15,
     * neckEdge as the highest head z plus NECK_MARGIN, and the convex hull of the head corners.
     */
    public record Opening(double x, double z, double rx, double rz, double neckEdge, List<class_243> outline) {
        public double edge(double at, double minimum) {
            // A cosine wobble of ±NECK_WAVE around neckEdge, keyed to the offset from the centre x
            // and held to at least minimum; at at = x it gives neckEdge + 0.008.
            return Math.max(minimum, neckEdge + NECK_WAVE * Math.cos((at - x) * 8D));
        }
    }

    /**
     * points and normals hold (columns+1)*(rows+1) vertices in rows of increasing z, and cells
     * holds columns*rows flags. Vertex (x, z) lies at xMin + x*step, although its z can be pushed
     * forward to the neck.
     */
    public record Mesh(int columns, int rows, class_243[] points, class_243[] normals, boolean[] cells, Opening opening,
                       double xMin, double zMin, double step, long tick, int tailParts) {
        public int index(int x, int z) { return z * (columns + 1) + x; }
        /**
         * Returns false outside the grid, so callers can probe neighbours without their own bounds
         * checks.
         */
        public boolean cell(int x, int z) { return x >= 0 && z >= 0 && x < columns && z < rows && cells[z * columns + x]; }
    }

    /**
     * Returns null when there is no head or no support, when the opening or the support span is
     * too large, or when the grid would fall outside 2..MAX_CELLS cells per axis.
     */
    public static Mesh build(BlanketSupport.Frame frame, Mesh previous) {
        List<class_243> head = new ArrayList<>();
        List<BlanketSupport.Part> support = new ArrayList<>();
        int tails = 0;
        // HEAD corners only shape the opening. Every part that is neither HEAD nor IGNORE becomes
        // support, and TAIL parts are also counted for Mesh.tailParts.
        for (BlanketSupport.Part part : frame.parts()) {
            if (part.role() == BlanketSupport.Role.HEAD) head.addAll(part.corners());
            else if (part.role() != BlanketSupport.Role.IGNORE) {
                support.add(part);
                if (part.role() == BlanketSupport.Role.TAIL) tails++;
            }
        }
        if (head.isEmpty() || support.isEmpty()) return null;
        double hx0 = Double.POSITIVE_INFINITY, hx1 = -hx0, hz0 = hx0, hz1 = -hx0;
        for (class_243 p : head) {
            hx0 = Math.min(hx0, p.field_1352);
            hx1 = Math.max(hx1, p.field_1352);
            hz0 = Math.min(hz0, p.field_1350);
            hz1 = Math.max(hz1, p.field_1350);
        }
        // Example: head x from -0.2 to 0.2 gives rx = 0.2 + 0.035 = 0.235, while a head 0.1 wide
        // gives 0.085, which is raised to 0.15.
        Opening opening = new Opening((hx0 + hx1) * 0.5D, (hz0 + hz1) * 0.5D,
            Math.max(0.15D, (hx1 - hx0) * 0.5D + 0.035D), Math.max(0.15D, (hz1 - hz0) * 0.5D + 0.045D),
            hz1 + NECK_MARGIN, outline(head));
        if (opening.rx > 1.1D || opening.rz > 1.1D) return null;

        // The bounds start at x -0.5..0.5 and z 0.05..2.0, so the grid always covers that region
        // even when the supports are smaller.
        double x0 = -0.5D, x1 = 0.5D, z0 = 0.05D, z1 = 2.0D;
        for (BlanketSupport.Part part : support) for (class_243 p : part.corners()) {
            x0 = Math.min(x0, p.field_1352); x1 = Math.max(x1, p.field_1352);
            z0 = Math.min(z0, p.field_1350); z1 = Math.max(z1, p.field_1350);
        }
        // The near z bound is limited to the lowest value the wavy neck edge can take, neckEdge -
        // NECK_WAVE.
        x0 -= MARGIN; x1 += MARGIN; z0 = Math.max(z0 - MARGIN, opening.neckEdge - NECK_WAVE); z1 += MARGIN;
        if (x1 - x0 > 7D || z1 - z0 > 8D) return null;
        double step = CELL;
        while ((x1 - x0) / step > MAX_CELLS - 2 || (z1 - z0) / step > MAX_CELLS - 2) step *= 2D;
        // Snapping the bounds to multiples of step keeps grid lines aligned between frames that
        // share a step, which the previous-vertex lookup relies on.
        x0 = Math.floor(x0 / step) * step; z0 = Math.floor(z0 / step) * step;
        x1 = Math.ceil(x1 / step) * step; z1 = Math.ceil(z1 / step) * step;
        // Widens the grid to cover the previous mesh's area, so every old vertex can still be
        // matched.
        if (previous != null) {
            x0 = Math.min(x0, previous.xMin); z0 = Math.min(z0, previous.zMin);
            x1 = Math.max(x1, previous.xMin + previous.columns * previous.step);
            z1 = Math.max(z1, previous.zMin + previous.rows * previous.step);
        }
        while ((x1 - x0) / step > MAX_CELLS - 2 || (z1 - z0) / step > MAX_CELLS - 2) step *= 2D;
        x0 = Math.floor(x0 / step) * step; z0 = Math.floor(z0 / step) * step;
        x1 = Math.ceil(x1 / step) * step; z1 = Math.ceil(z1 / step) * step;
        int nx = (int)Math.round((x1 - x0) / step), nz = (int)Math.round((z1 - z0) / step);
        if (nx > MAX_CELLS || nz > MAX_CELLS || nx < 2 || nz < 2) return null;

        int count = (nx + 1) * (nz + 1);
        double[] floor = new double[count], height = new double[count], resting = new double[count];
        class_243[] points = new class_243[count];
        boolean[] supported = new boolean[nx * nz];
        double[] neck = new double[nx + 1];
        // Each column's neck z is evaluated with z0 as its minimum, so it never lies in front of
        // the grid.
        for (int x = 0; x <= nx; x++) neck[x] = opening.edge(x0 + x * step, z0);
        for (int z = 0; z <= nz; z++) for (int x = 0; x <= nx; x++) {
            int k = z * (nx + 1) + x;
            // Vertices in front of the neck are moved onto it, so several near rows can share the
            // same z; later checks treat such zero-depth cells as collapsed.
            double px = x0 + x * step, pz = Math.max(z0 + z * step, neck[x]);
            points[k] = new class_243(px, 0D, pz);
            // The resting shape doubles as the starting floor, which supports can only raise.
            floor[k] = resting[k] = rest(px, pz);
        }
        ClipWork polygon = new ClipWork();
        for (BlanketSupport.Part part : support) for (int[] face : FACES) {
            raster(part.corners().get(face[0]), part.corners().get(face[1]), part.corners().get(face[2]), points, floor, supported, nx, nz, x0, z0, step, polygon);
            raster(part.corners().get(face[0]), part.corners().get(face[2]), part.corners().get(face[3]), points, floor, supported, nx, nz, x0, z0, step, polygon);
        }
        // Heights start on the floor; the relaxation below can only lift them above it.
        System.arraycopy(floor, 0, height, 0, count);
        // Relax the sheet toward its neighbours and resting shape, never dropping below the floor.
        double[] next = new double[count];
        for (int pass = 0; pass < RELAX_PASSES; pass++) {
            for (int z = 0; z <= nz; z++) for (int x = 0; x <= nx; x++) {
                int k = z * (nx + 1) + x; double sum = 0D; int n = 0;
                if (x > 0) { sum += height[k - 1]; n++; }
                if (x < nx) { sum += height[k + 1]; n++; }
                if (z > 0) { sum += height[k - nx - 1]; n++; }
                if (z < nz) { sum += height[k + nx + 1]; n++; }
                // Weighted average in which each neighbour counts 1 and the resting shape counts
                // 0.22. Example: four neighbours at 0.6 with resting 0.575 give (2.4 + 0.1265) /
                // 4.22 ≈ 0.5987.
                next[k] = Math.max(floor[k], (sum + resting[k] * 0.22D) / (n + 0.22D));
            }
            // Swaps the buffers; next needs no clearing because every entry is overwritten on each
            // pass.
            double[] old = height; height = next; next = old;
        }

        boolean[] cells = new boolean[nx * nz];
        // For each row, these track the leftmost and rightmost columns that are supported or over
        // the bed area; right = -1 marks a row with none.
        int[] left = new int[nz], right = new int[nz];
        Arrays.fill(left, nx); Arrays.fill(right, -1);
        for (int z = 0; z < nz; z++) for (int x = 0; x < nx; x++) {
            class_243 a = points[z * (nx + 1) + x], b = points[(z + 1) * (nx + 1) + x + 1];
            // The bed test compares the cell's low corner a and high corner b against x in [-0.58,
            // 0.58] and z in [0, 2.08].
            boolean bed = a.field_1352 <= 0.58D && b.field_1352 >= -0.58D
                && a.field_1350 <= 2.08D && b.field_1350 >= 0D;
            if (supported[z * nx + x] || bed) {
                left[z] = Math.min(left[z], x);
                right[z] = Math.max(right[z], x);
            }
        }
        // With step 1/12 this is ceil(0.25 * 12) = 3 cells.
        int radius = (int)Math.ceil(MARGIN / step);
        for (int z = 0; z < nz; z++) {
            int l = nx, r = -1;
            for (int j = Math.max(0, z - radius); j <= Math.min(nz - 1, z + radius); j++) if (right[j] >= 0) {
                // A circular spread: for radius 3, row offsets 0, 1 and 2 give 3, 3 and 3 columns,
                // while offset 3 gives 0, which is raised to 1.
                int spread = Math.max(1, (int)Math.ceil(Math.sqrt(Math.max(0, radius * radius - (j - z) * (j - z)))));
                l = Math.min(l, left[j] - spread);
                r = Math.max(r, right[j] + spread);
            }
            for (int x = Math.max(0, l); x <= Math.min(nx - 1, r); x++) {
                int k = z * (nx + 1) + x;
                // A cell is kept only if both of its side edges have positive z length, which
                // drops cells collapsed onto the neck.
                if (points[k + nx + 1].field_1350 - points[k].field_1350 > 1.0E-5D || points[k + nx + 2].field_1350 - points[k + 1].field_1350 > 1.0E-5D) cells[z * nx + x] = true;
            }
        }

        // Fraction of a drop applied since the previous mesh, with the tick gap held to at least
        // 1. A gap of 1 gives 1 - e^-0.2 ≈ 0.18. With no previous mesh it is 1, so the drop is
        // applied at once.
        double lowering = previous == null ? 1D : 1D - Math.exp(-Math.max(1L, frame.tick() - previous.tick) / 5D);
        for (int z = 0; z <= nz; z++) for (int x = 0; x <= nx; x++) {
            int k = z * (nx + 1) + x;
            class_243 p = points[k];
            // Ripple strength grows from 0 to 1 as the height rises 0.12 above the floor, so sheet
            // lying on a support stays flat.
            double free = Math.min(1D, Math.max(0D, (height[k] - floor[k]) / 0.12D));
            double fold = 0.012D * Math.sin(p.field_1350 * 18D + p.field_1352 * 3D) * free;
            double y = Math.max(floor[k], height[k] + fold);
            // Old vertices can be matched by index only when both grids share the same step.
            if (previous != null && previous.step == step) {
                int ox = (int)Math.round((p.field_1352 - previous.xMin) / step);
                // Uses the unclamped grid z rather than p's z, which may have been pushed onto the
                // neck.
                int oz = (int)Math.round((z0 + z * step - previous.zMin) / step);
                if (ox >= 0 && ox <= previous.columns && oz >= 0 && oz <= previous.rows) {
                    // Below, an old height is blended in only if it was higher and its z lay
                    // within THICKNESS of the new one; this skips vertices whose neck clamping
                    // changed.
                    class_243 old = previous.points[previous.index(ox, oz)];
                    // Let the sheet sink gradually instead of snapping down.
                    if (Math.abs(old.field_1350 - p.field_1350) < THICKNESS && old.field_1351 > y) y += (old.field_1351 - y) * (1D - lowering);
                }
            }
            points[k] = new class_243(p.field_1352, y, p.field_1350);
        }

        class_243[] normals = new class_243[count];
        double[] normalX = new double[count], normalY = new double[count], normalZ = new double[count];
        // Sums unnormalised triangle normals over kept cells only, splitting each cell into a-b-c
        // and a-c-d.
        for (int z = 0; z < nz; z++) for (int x = 0; x < nx; x++) if (cells[z * nx + x]) {
            int a = z * (nx + 1) + x, b = a + nx + 1, c = b + 1, d = a + 1;
            addNormal(points, normalX, normalY, normalZ, a, b, c);
            addNormal(points, normalX, normalY, normalZ, a, c, d);
        }
        for (int k = 0; k < count; k++) {
            class_243 normal = new class_243(normalX[k], normalY[k], normalZ[k]);
            // Vertices that touch no kept cell, or whose sum cancels out, get (0, 1, 0).
            normals[k] = normal.method_1027() > 1.0E-10D ? normal.method_1029() : new class_243(0D, 1D, 0D);
        }
        return new Mesh(nx, nz, points, normals, cells, opening, x0, z0, step, frame.tick(), tails);
    }

    // Convex hull of the points projected onto the x/z plane.
    private static List<class_243> outline(List<class_243> points) {
        List<class_243> sorted = new ArrayList<>(points);
        // Sorting by x and then z sets up the monotone-chain hull: the lower chain is built first,
        // then the upper chain in reverse.
        sorted.sort(Comparator.<class_243>comparingDouble(p -> p.field_1352).thenComparingDouble(p -> p.field_1350));
        List<class_243> hull = new ArrayList<>();
        for (class_243 p : sorted) {
            // A cross product at or below 1e-10 is not a left turn, so collinear points are also
            // popped.
            while (hull.size() > 1 && cross(hull.get(hull.size() - 2), hull.get(hull.size() - 1), p) <= 1.0E-10D) {
                hull.remove(hull.size() - 1);
            }
            hull.add(p);
        }
        // Records where the upper chain starts, so its pops cannot remove points of the lower
        // chain.
        int lower = hull.size();
        for (int i = sorted.size() - 2; i >= 0; i--) {
            class_243 p = sorted.get(i);
            while (hull.size() > lower && cross(hull.get(hull.size() - 2), hull.get(hull.size() - 1), p) <= 1.0E-10D) {
                hull.remove(hull.size() - 1);
            }
            hull.add(p);
        }
        // The upper pass ends by re-adding the first point, which is removed here; a single point
        // is left as is.
        if (hull.size() > 1) hull.remove(hull.size() - 1);
        return List.copyOf(hull);
    }

    private static double cross(class_243 a, class_243 b, class_243 c) {
        // Z component of (b - a) × (c - a) in the x/z plane; it is positive when a→b→c turns
        // counterclockwise.
        return (b.field_1352 - a.field_1352) * (c.field_1350 - a.field_1350) - (b.field_1350 - a.field_1350) * (c.field_1352 - a.field_1352);
    }

    private static double rest(double x, double z) {
        // Distance in x/z from the rectangle x in [-0.5, 0.5], z in [0, 2]. Example: x = 0.8, z =
        // 1 gives distance 0.3 and a height of 0.575 - 0.315 = 0.26, never below 0.18.
        double outside = Math.hypot(Math.max(0D, Math.abs(x) - 0.5D), Math.max(0D, Math.max(-z, z - 2.0D)));
        return Math.max(0.18D, BED_HEIGHT - outside * 1.05D);
    }

    private static void addNormal(class_243[] p, double[] nx, double[] ny, double[] nz, int a, int b, int c) {
        double bx = p[b].field_1352 - p[a].field_1352, by = p[b].field_1351 - p[a].field_1351, bz = p[b].field_1350 - p[a].field_1350;
        double cx = p[c].field_1352 - p[a].field_1352, cy = p[c].field_1351 - p[a].field_1351, cz = p[c].field_1350 - p[a].field_1350;
        // Cross product of b - a and c - a, left unnormalised so larger triangles weigh more in
        // each vertex sum.
        double x = by * cz - bz * cy, y = bz * cx - bx * cz, z = bx * cy - by * cx;
        if (x * x + y * y + z * z < 1.0E-14D) return;
        nx[a] += x; ny[a] += y; nz[a] += z;
        nx[b] += x; ny[b] += y; nz[b] += z;
        nx[c] += x; ny[c] += y; nz[c] += z;
    }

    // Raises the floor of every grid cell the triangle overlaps to the triangle's highest point inside that cell.
    private static void raster(class_243 a, class_243 b, class_243 c, class_243[] p, double[] floor, boolean[] supported,
                               int nx, int nz, double x0, double z0, double step, ClipWork polygon) {
        // Twice the signed area in x/z; triangles that look edge-on from above add no floor.
        double area = (b.field_1352 - a.field_1352) * (c.field_1350 - a.field_1350) - (b.field_1350 - a.field_1350) * (c.field_1352 - a.field_1352);
        if (Math.abs(area) < 1.0E-10D) return;
        double minX = Math.min(a.field_1352, Math.min(b.field_1352, c.field_1352)), maxX = Math.max(a.field_1352, Math.max(b.field_1352, c.field_1352));
        double minZ = Math.min(a.field_1350, Math.min(b.field_1350, c.field_1350)), maxZ = Math.max(a.field_1350, Math.max(b.field_1350, c.field_1350));
        int fromX = Math.max(0, (int)Math.floor((minX - x0) / step)), toX = Math.min(nx - 1, (int)Math.floor((maxX - x0) / step));
        // fromZ starts one row early, allowing for rows whose z was moved by the neck.
        int fromZ = Math.max(0, (int)Math.floor((minZ - z0) / step) - 1), toZ = Math.min(nz - 1, (int)Math.floor((maxZ - z0) / step));
        for (int x = fromX; x <= toX; x++) {
            // If the triangle reaches near the first row's z, the scan starts at row 0, because
            // neck clamping can shift the early rows' z ranges.
            for (int z = minZ <= Math.max(p[x].field_1350, p[x + 1].field_1350) + step ? 0 : fromZ; z <= toZ; z++) {
            int k = z * (nx + 1) + x;
            // The cell's z range runs from the lower of its near corners to the higher of its far
            // corners, since clamped cells need not be rectangles.
            double low = Math.min(p[k].field_1350, p[k + 1].field_1350), high = Math.max(p[k + nx + 1].field_1350, p[k + nx + 2].field_1350);
            if (high - low < 1.0E-6D || high < minZ || low > maxZ) continue;
            polygon.reset(a, b, c);
            // Clips the triangle to the cell's x slab and then its z slab, keeping the
            // interpolated y of each vertex.
            polygon.axis(p[k].field_1352, true, true); polygon.axis(p[k + 1].field_1352, true, false);
            polygon.axis(low, false, true); polygon.axis(high, false, false);
            // A slanted near or far edge means the cell is not rectangular, so the triangle is
            // also clipped against its four edges, walked in one fixed winding.
            if (Math.abs(p[k].field_1350 - p[k + 1].field_1350) > 1.0E-7D || Math.abs(p[k + nx + 1].field_1350 - p[k + nx + 2].field_1350) > 1.0E-7D) {
                polygon.edge(p[k], p[k + 1]);
                polygon.edge(p[k + 1], p[k + nx + 2]);
                polygon.edge(p[k + nx + 2], p[k + nx + 1]);
                polygon.edge(p[k + nx + 1], p[k]);
            }
            if (polygon.count == 0) continue;
            double h = -Double.MAX_VALUE;
            // Indices 1, 4, 7 and so on are the y values of the clipped polygon.
            for (int i = 1; i < polygon.count * 3; i += 3) h = Math.max(h, polygon.input[i]);
            h += CLEARANCE;
            // The highest point plus CLEARANCE raises all four corners of the cell and marks it
            // supported.
            floor[k] = Math.max(floor[k], h); floor[k + 1] = Math.max(floor[k + 1], h);
            floor[k + nx + 1] = Math.max(floor[k + nx + 1], h); floor[k + nx + 2] = Math.max(floor[k + nx + 2], h);
            supported[z * nx + x] = true;
            }
        }
    }

    // Polygon clipper working on flat x/y/z triples, swapping input and output buffers after each clip.
    private static final class ClipWork {
        /**
         * Room for 16 vertices; each half-plane clip adds at most one vertex, so the triangle
         * grows to at most 11 after eight clips.
         */
        double[] input = new double[48];
        double[] output = new double[48];
        int count;

        void reset(class_243 a, class_243 b, class_243 c) {
            count = 3;
            input[0] = a.field_1352; input[1] = a.field_1351; input[2] = a.field_1350;
            input[3] = b.field_1352; input[4] = b.field_1351; input[5] = b.field_1350;
            input[6] = c.field_1352; input[7] = c.field_1351; input[8] = c.field_1350;
        }

        /**
         * One Sutherland–Hodgman pass against the plane x = value or z = value. keepGreater picks
         * the kept side, and points within 1e-8 of the plane count as inside.
         */
        void axis(double value, boolean xAxis, boolean keepGreater) {
            if (count == 0) return;
            int axis = xAxis ? 0 : 2, out = 0, last = (count - 1) * 3;
            double previous = input[last + axis] - value;
            boolean was = keepGreater ? previous >= -1.0E-8D : previous <= 1.0E-8D;
            for (int now = 0; now < count * 3; now += 3) {
                double next = input[now + axis] - value;
                boolean in = keepGreater ? next >= -1.0E-8D : next <= 1.0E-8D;
                // t is where the signed distance reaches zero along last→now; for example, 0.2 and
                // -0.1 give t = 2/3.
                if (in != was) out = intersection(last, now, previous / (previous - next), out);
                if (in) { output[out++] = input[now]; output[out++] = input[now + 1]; output[out++] = input[now + 2]; }
                last = now; previous = next; was = in;
            }
            // After the swap, the clipped polygon becomes the input for the next clip.
            swap(out / 3);
        }

        void edge(class_243 a, class_243 b) {
            double dx = b.field_1352 - a.field_1352, dz = b.field_1350 - a.field_1350;
            if (count == 0 || dx * dx + dz * dz < 1.0E-14D) return;
            int out = 0, last = (count - 1) * 3;
            // Side test against the line a→b in x/z; points whose value is at least -1e-8 are
            // kept.
            double previous = dx * (input[last + 2] - a.field_1350) - dz * (input[last] - a.field_1352);
            boolean was = previous >= -1.0E-8D;
            for (int now = 0; now < count * 3; now += 3) {
                double next = dx * (input[now + 2] - a.field_1350) - dz * (input[now] - a.field_1352);
                boolean in = next >= -1.0E-8D;
                if (in != was) out = intersection(last, now, previous / (previous - next), out);
                if (in) { output[out++] = input[now]; output[out++] = input[now + 1]; output[out++] = input[now + 2]; }
                last = now; previous = next; was = in;
            }
            swap(out / 3);
        }

        private int intersection(int last, int now, double t, int out) {
            // All three coordinates are interpolated, so y at each cut point stays on the
            // triangle's plane.
            for (int axis = 0; axis < 3; axis++) output[out++] = input[last + axis] + (input[now + axis] - input[last + axis]) * t;
            return out;
        }

        private void swap(int size) {
            double[] saved = input; input = output; output = saved; count = size;
        }
    }
}
