package com.github.QuadaNo.moreanimation.groom;

import com.github.QuadaNo.moreanimation.compat.animation.TailSpringMath;

/** Spring-simulated tail pose driven by drag, release and fix input. */
public final class GroomingTailPose {
    /**
     * Ticks after a release during which the tail holds still before it starts springing.
     */
    public static final int FIX_GRACE_TICKS = 12;
    /**
     * Three axes by seven segments; snapshot interleaves them per segment.
     */
    final float[][] current = new float[3][TailSpringMath.SEGMENTS], velocity = new float[3][TailSpringMath.SEGMENTS];
    final float[] target = new float[3];
    boolean fixed, dragging, pendingRelease;
    long graceUntil, lastInput;

    public void drag(float x, float y, float z, long now) {
        fixed = false;
        dragging = true;
        pendingRelease = false;
        graceUntil = 0;
        lastInput = now;
        var next = new float[]{x, y, z};
        // Targets are clamped per axis to the spring limit, so a drag can never aim past it.
        for (int i = 0; i < 3; i++) target[i] = net.minecraft.class_3532.method_15363(next[i], -TailSpringMath.LIMIT, TailSpringMath.LIMIT);
    }

    private void halt() {
        for (var v : velocity) java.util.Arrays.fill(v, 0f);
    }

    public void release(long now) {
        if (!dragging) return;
        dragging = false;
        // Velocity is cleared and the spring waits out the grace period, so the tail stays where
        // it was let go.
        graceUntil = now + FIX_GRACE_TICKS;
        halt();
    }

    /**
     * Commit the release's pose on the next simulation tick, then stop the
     * tail's velocity.
     */
    public void releaseTo(float x, float y, float z, long now) {
        if (!dragging) return;
        // drag sets the target and clears fixed and grace; the fields below then turn it into a
        // pending release.
        drag(x, y, z, now);
        // No longer dragging, so the input timeout does not release it again.
        dragging = false;
        pendingRelease = true;
        graceUntil = now + FIX_GRACE_TICKS;
    }

    public void toggle(long now) {
        // Fixing or unfixing ends any drag and stops motion; unfixing also drops the target so the
        // tail springs back to rest.
        fixed = !fixed;
        dragging = false;
        graceUntil = 0;
        lastInput = now;
        halt();
        if (!fixed) {
            pendingRelease = false;
            java.util.Arrays.fill(target, 0f);
        }
    }

    public void tick(long now) {
        // A pending release moves one step toward the released target, then stops without the
        // usual spring update.
        if (pendingRelease) {
            for (int i = 0; i < 3; i++) TailSpringMath.advance(current[i], velocity[i], target[i], true);
            pendingRelease = false;
            halt();
            return;
        }
        // A drag with no input for more than 10 ticks is released as if the input had ended.
        if (dragging && now - lastInput > 10L) release(now);
        if (fixed || graceUntil > now) return;  // a fixed tail keeps its pose exactly
        // Only a dragged tail chases its hold target; otherwise it springs back to rest.
        if (!dragging) java.util.Arrays.fill(target, 0f);
        for (int i = 0; i < 3; i++) TailSpringMath.advance(current[i], velocity[i], target[i], dragging);
    }

    public float[] snapshot() {
        var result = new float[21];
        // Laid out as segment-major x, y, z triples: segment 2's z is at index 8.
        for (int i = 0; i < TailSpringMath.SEGMENTS; i++) for (int a = 0; a < 3; a++) result[i * 3 + a] = current[a][i];
        return result;
    }
}
