/*
 * Holds fixed dimensions for the blanket mesh and the formulas that give its top, hem and side
 * positions from a cross-section column and a length fraction t between 0 and 1.
 */
package com.github.QuadaNo.moreanimation.sleepblanket;

/**
 * 固定被子网格参数，独立于 Minecraft 运行时类型。
 */
public final class BlanketShape {
    public static final float WIDTH = 1.04f;
    public static final float HEAD_OPENING_LENGTH = 0.88f;
    public static final float LENGTH = 1.15f;
    public static final float EDGE_HEIGHT = 0.59f;
    public static final float CROWN_RISE = 0.30f;
    public static final float SIDE_DROP = 0.25f;
    public static final float HEM_FLARE = 0.055f;
    public static final float FOLD_DEPTH = 0.022f;
    public static final float HEM_WAVE = 0.025f;
    public static final float SURFACE_OFFSET = 0.002f;
    public static final int LENGTH_SEGMENTS = 16;
    public static final int DRAPE_SEGMENTS = 3;
    /**
     * The cross-section x positions pair index by index with CROSS_RISE, so both arrays need the
     * same length.
     */
    public static final float[] CROSS_X = {-0.50f, -0.43f, -0.34f, -0.20f, 0.00f,
            0.20f, 0.34f, 0.43f, 0.50f};
    public static final float[] CROSS_RISE = {0.00f, 0.24f, 0.64f, 0.92f, 1.00f,
            0.92f, 0.64f, 0.24f, 0.00f};

    public static float fold(float t) {
        // Gives three full sine waves over t from 0 to 1, which shape the folds along the length.
        return (float) Math.sin(t * Math.PI * 6.0);
    }

    public static float topHeight(int column, float t) {
        // Foot is zero until t = 0.58 and reaches one at t = 1. The smoothstep taper then drops
        // from 1 to 0.1, so at t = 1 the centre column gives 0.59 + 0.30 × 0.1 = 0.62 with no fold
        // added.
        var foot = Math.max(0.0f, (t - 0.58f) / 0.42f);
        var taper = 1.0f - 0.90f * foot * foot * (3.0f - 2.0f * foot);
        var rise = CROSS_RISE[column];
        return EDGE_HEIGHT + CROWN_RISE * rise * taper
                + FOLD_DEPTH * fold(t) * (0.35f + 0.65f * rise);
    }

    public static float hemHeight(float t) {
        return EDGE_HEIGHT - SIDE_DROP + HEM_WAVE * fold(t);
    }

    public static float sideX(int side, float t, float drop) {
        // Side multiplies the whole offset, so its sign picks which side of the centre line, and
        // drop scales how far the hem flares outward.
        return side * (WIDTH * 0.5f + drop * (HEM_FLARE + FOLD_DEPTH * fold(t)));
    }

    private BlanketShape() {
    }
}
