/*
 * Checks CryDamageCounter.add(tick, damage, threshold), which sums hits no more than WINDOW_TICKS
 * after the previous one and returns true when the sum reaches the clamped threshold.
 */
package com.github.QuadaNo.moreanimation.compat.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CryDamageCounterTest {
    @Test
    void hitsWithinTheWindowAddUpAndFireOnce() {
        CryDamageCounter counter = new CryDamageCounter();
        assertFalse(counter.add(100, 12, 20));
        // 12 + 8 = 20 reaches the threshold 20, and firing resets the sum to 0.
        assertTrue(counter.add(100 + CryDamageCounter.WINDOW_TICKS, 8, 20), "a hit exactly 600 ticks later still counts");
        assertEquals(0, counter.accumulated());
    }

    @Test
    void aLongerGapOrABackwardClockStartsAgain() {
        CryDamageCounter counter = new CryDamageCounter();
        counter.add(100, 12, 20);
        // 701 is 601 ticks after 100, one past the window, so the sum restarts at this hit's 12.
        assertFalse(counter.add(101 + CryDamageCounter.WINDOW_TICKS, 12, 20));
        assertEquals(12, counter.accumulated());
        // Tick 50 lies before 701, so the sum restarts again at 12.
        assertFalse(counter.add(50, 12, 20));
        assertEquals(12, counter.accumulated());
    }

    @Test
    void thresholdIsClampedTo10Through100() {
        // Threshold 5 is raised to 10, so 9 falls short; 250 is lowered to 100, which 100 meets.
        assertFalse(new CryDamageCounter().add(0, 9, 5));
        assertTrue(new CryDamageCounter().add(0, 100, 250));
    }
}
