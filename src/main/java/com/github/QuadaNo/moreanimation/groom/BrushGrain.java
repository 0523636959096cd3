/*
 * Turns signed brush movement samples into with-grain or against-grain strokes. Tiny samples build
 * up in pending until they pass the dead zone. A direction is set once one side reaches 0.12 and
 * at least 1.4 times the other, and 0.18 of net opposite motion flips it. sample returns a
 * direction once per direction, when net travel reaches 0.18, and UNKNOWN otherwise.
 */
package com.github.QuadaNo.moreanimation.groom;

public final class BrushGrain {
    public enum Direction { UNKNOWN, WITH_GRAIN, AGAINST_GRAIN }
    public static final double DEAD_ZONE = 0.003, CLASSIFY_DISTANCE = 0.12, DOMINANCE = 1.4;
    public static final double PASS_DISTANCE = 0.18, REVERSE_DISTANCE = 0.18, MAX_SAMPLE = 0.35;
    public double forward, reverse, opposite, delta;
    public Direction direction = Direction.UNKNOWN;
    public boolean triggered;
    private double pending;

    public void reset() { pending = delta = opposite = reverse = forward = 0; direction = Direction.UNKNOWN; triggered = false; }

    public Direction sample(double value) {
        delta = value;
        // Non-finite samples or jumps over 0.35 are discarded, and any partial pending total is
        // dropped.
        if (!Double.isFinite(value) || Math.abs(value) > MAX_SAMPLE) { pending = 0; return Direction.UNKNOWN; }
        pending += value;
        // For example, samples of 0.001 and 0.002 are held back until their sum reaches 0.003,
        // then counted together.
        if (Math.abs(pending) < DEAD_ZONE) return Direction.UNKNOWN;
        value = pending; pending = 0;
        if (value > 0) forward += value; else reverse -= value;
        if (direction == Direction.UNKNOWN) {
            // With forward 0.13 and reverse 0.09, 0.09 times 1.4 is 0.126, so 0.13 is enough to
            // classify as WITH_GRAIN.
            if (forward >= CLASSIFY_DISTANCE && forward >= reverse * DOMINANCE) direction = Direction.WITH_GRAIN;
            else if (reverse >= CLASSIFY_DISTANCE && reverse >= forward * DOMINANCE) direction = Direction.AGAINST_GRAIN;
        } else {
            boolean against = direction == Direction.WITH_GRAIN ? value < 0 : value > 0;
            // Motion in the current direction wears down the opposite total, which never drops
            // below 0.
            opposite = Math.max(0, opposite + (against ? Math.abs(value) : -Math.abs(value)));
            if (opposite >= REVERSE_DISTANCE) {
                direction = direction == Direction.WITH_GRAIN ? Direction.AGAINST_GRAIN : Direction.WITH_GRAIN;
                // 反向后只把已累计的反向距离带入新方向，另一方向清零。
                forward = direction == Direction.WITH_GRAIN ? opposite : 0;
                reverse = direction == Direction.AGAINST_GRAIN ? opposite : 0;
                opposite = 0; triggered = false;
            }
        }
        double distance = direction == Direction.WITH_GRAIN ? forward - reverse : reverse - forward;
        // triggered allows one report per direction; it is cleared only by a flip or by reset.
        if (direction != Direction.UNKNOWN && !triggered && distance >= PASS_DISTANCE) { triggered = true; return direction; }
        return Direction.UNKNOWN;
    }
}
