/* Stand-in for Minecraft's class_2350 (Direction). */
package net.minecraft;

/**
 * Keeps only offsets and a horizontal index; the axis is worked out from the offsets rather than
 * stored as in the game.
 */
public enum class_2350 {
    field_11033(0, -1, 0, -1),
    field_11036(0, 1, 0, -1),
    field_11043(0, 0, -1, 2),
    field_11035(0, 0, 1, 0),
    field_11039(-1, 0, 0, 1),
    field_11034(1, 0, 0, 3);

    private final int dx;
    private final int dy;
    private final int dz;
    private final int horizontal;

    class_2350(int dx, int dy, int dz, int horizontal) {
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
        this.horizontal = horizontal;
    }

    public int method_10146() {
        return ordinal();
    }

    public static class_2350 method_10143(int id) {
        return values()[Math.floorMod(id, 6)];
    }

    /** The direction closest to the vector. */
    public static class_2350 method_10142(double x, double y, double z) {
        class_2350 best = field_11043;
        double bestDot = Double.NEGATIVE_INFINITY;
        for (class_2350 d : values()) {
            double dot = x * d.dx + y * d.dy + z * d.dz;
            if (dot > bestDot) {
                bestDot = dot;
                best = d;
            }
        }
        return best;
    }

    /** Yaw of a horizontal direction: south 0, west 90, north 180, east 270. */
    public float method_10144() {
        return (this.horizontal & 3) * 90;
    }

    public int method_10148() {
        return this.dx;
    }

    public int method_10164() {
        return this.dy;
    }

    public int method_10165() {
        return this.dz;
    }

    public class_2350 method_10153() {
        return values()[ordinal() ^ 1];
    }

    public class_2351 method_10166() {
        return this.dx != 0 ? class_2351.field_11048 : this.dy != 0 ? class_2351.field_11052 : class_2351.field_11051;
    }
}
