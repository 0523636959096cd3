/*
 * Tracks brush contact and counts valid brushing ticks toward a reward. tick counts each game tick
 * at most once, and only within CONTACT_GRACE ticks after contactAt. Every FAVOR_TICKS (400)
 * counted ticks it returns true once and keeps the remainder.
 */
package com.github.QuadaNo.moreanimation.groom;

public final class GroomingBrushState {
    public static final int FAVOR_TICKS = 20 * 20;
    public static final int CONTACT_GRACE = 2;
    public static final int COMFORT_COOLDOWN = 60;
    public static final int REVERSE_COOLDOWN = 12;
    public final BrushGrain grain = new BrushGrain();
    public int validBrushTicks;
    public int sequence = -1, stroke = -1, part = -1, tail = -1;
    public long contactAt = Long.MIN_VALUE, lastInput = Long.MIN_VALUE, lastRewardTick = Long.MIN_VALUE;
    public long lastComfort = -10000, lastReverse = -10000;
    public boolean contact;

    public void pause() {
        contact = false;
        tail = -1;
        part = -1;
        grain.reset();
    }

    public boolean tick(final long tick, final boolean valid) {
        if (tick == lastRewardTick) return false;
        lastRewardTick = tick;
        // For example, with contactAt 100, ticks 100 to 102 count and tick 103 does not.
        if (!valid || !contact || tick < contactAt || tick - contactAt > CONTACT_GRACE) return false;
        if (++validBrushTicks < FAVOR_TICKS) return false;
        validBrushTicks -= FAVOR_TICKS;
        return true;
    }
}
