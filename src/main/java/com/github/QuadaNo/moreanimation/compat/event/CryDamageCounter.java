/*
 * Accumulates positive health loss and reports true when the sum reaches the clamped threshold,
 * then starts over from zero.
 */
package com.github.QuadaNo.moreanimation.compat.event;

/** Sums damage while hits arrive within WINDOW_TICKS of each other; resets when time goes backwards. */
public final class CryDamageCounter {
    public static final int WINDOW_TICKS = 20 * 30;
    private double accumulated;
    private long last = Long.MIN_VALUE;

    public double accumulated() {
        return accumulated;
    }

    public boolean add(long now, double loss, double threshold) {
        if (!Double.isFinite(loss) || loss <= 0) return false;
        if (last == Long.MIN_VALUE || now < last || now - last > WINDOW_TICKS) accumulated = 0;
        last = now;
        accumulated += loss;
        if (accumulated < clampThreshold(threshold)) return false;
        accumulated = 0;
        return true;
    }

    public static double clampThreshold(double value) {
        // Non-finite thresholds become 20, and others are clamped to 10..100, so 5 becomes 10 and
        // 150 becomes 100.
        return Double.isFinite(value) ? Math.max(10, Math.min(100, value)) : 20;
    }
}
