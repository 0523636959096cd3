/*
 * Simulates a seven-segment tail as a chain of damped springs. The root chases a weighted target
 * angle, and each later segment chases its predecessor's angle plus part of that segment's
 * velocity, scaled down by their weight ratio. advance updates one axis and advancePair updates
 * yaw and pitch together. target bounds and rate-limits the desired angle before it is fed in.
 * Callers own the arrays, keep them between calls, and each must hold at least SEGMENTS entries.
 */
package com.github.QuadaNo.moreanimation.compat.animation;

import net.minecraft.class_3532;

public final class TailSpringMath {
	public static final int SEGMENTS = 7;
	public static final float ROOT_WEIGHT = 0.46F;
	/**
	 * Absolute ceiling of target's tanh curve, 55 degrees in radians.
	 */
	public static final float LIMIT = (float) Math.toRadians(55D);
	public static final float STEP = (float) Math.toRadians(18D);
	/**
	 * Segment i aims at its predecessor times WEIGHTS[i]/WEIGHTS[i-1]; for segment 1 that is
	 * 0.31/0.46, about 0.674.
	 */
	private static final float[] WEIGHTS = {
			0.46F, 0.31F, 0.24F, 0.19F, 0.15F, 0.11F, 0.08F
	};
	private static final float[] STIFFNESS = {
			0.400F, 0.180F, 0.120F, 0.085F, 0.060F, 0.045F, 0.034F
	};
	private static final float[] DAMPING = {
			0.50F, 0.69F, 0.78F, 0.84F, 0.87F, 0.90F, 0.92F
	};
	/**
	 * TRANSFER[0] is never read, because the root follows the target directly.
	 */
	private static final float[] TRANSFER = {
			0.00F, 0.46F, 0.56F, 0.64F, 0.71F, 0.77F, 0.82F
	};

	/**
	 * Segments update in order, so segment i uses the values segment i-1 received earlier in the
	 * same call.
	 */
	public static void advance(float[] current, float[] velocity,
			float target, boolean holding) {
		for (int i = 0; i < SEGMENTS; i++) {
			step(current, velocity, target, holding, i);
			if (!Float.isFinite(current[i]) || !Float.isFinite(velocity[i])) {
				velocity[i] = 0F;
				current[i] = 0F;
			}
			// Tiny motion snaps to rest only when not holding, so a held pose is never zeroed.
			if (!holding && Math.abs(current[i]) < 0.0005F
					&& Math.abs(velocity[i]) < 0.0005F) {
				velocity[i] = 0F;
				current[i] = 0F;
			}
		}
	}

	// The root follows the target; every further segment follows the one before it.
	private static void step(float[] current, float[] velocity,
			float target, boolean holding, int i) {
		float goal = i == 0
				? target * WEIGHTS[i]
				: (current[i - 1] + velocity[i - 1] * TRANSFER[i])
						* (WEIGHTS[i] / WEIGHTS[i - 1]);
		// When not holding, stiffness drops to 58 percent and the tail eases back more slowly.
		float stiffness = STIFFNESS[i] * (holding ? 1F : 0.58F);
		// Example for the root: target 1.0 rad, holding, starting from rest gives goal 0.46 and
		// velocity 0.46 × 0.4 × 0.5 = 0.092. That is under the 9 degree (about 0.157 rad) limit,
		// so current becomes 0.092.
		velocity[i] = (velocity[i] + (goal - current[i]) * stiffness)
				* DAMPING[i];
		// Speed limit is 9 degrees times the weight ratio, never below 0.35 of it. Segment 6:
		// 0.08/0.46 ≈ 0.174, raised to 0.35, gives 3.15 degrees.
		float limit = (float) Math.toRadians(9D)
				* Math.max(0.35F, WEIGHTS[i] / WEIGHTS[0]);
		velocity[i] = class_3532.method_15363(velocity[i], -limit, limit);
		current[i] += velocity[i];
	}

	public static void advancePair(float[] yaw, float[] yawVelocity,
			float yawTarget, float[] pitch, float[] pitchVelocity,
			float pitchTarget, boolean holding) {
		for (int i = 0; i < SEGMENTS; i++) {
			step(yaw, yawVelocity, yawTarget, holding, i);
			step(pitch, pitchVelocity, pitchTarget, holding, i);
			// Yaw and pitch reset together, so a bad value on one axis zeroes both for that
			// segment.
			if (!Float.isFinite(yaw[i]) || !Float.isFinite(pitch[i])
					|| !Float.isFinite(yawVelocity[i])
					|| !Float.isFinite(pitchVelocity[i])
					|| (!holding && Math.abs(yaw[i]) < 0.0005F
					&& Math.abs(pitch[i]) < 0.0005F
					&& Math.abs(yawVelocity[i]) < 0.0005F
					&& Math.abs(pitchVelocity[i]) < 0.0005F)) {
				yaw[i] = 0F;
				pitch[i] = 0F;
				yawVelocity[i] = 0F;
				pitchVelocity[i] = 0F;
			}
		}
	}

	public static float target(float previous, float desired) {
		// tanh keeps the result strictly below LIMIT in size. Example: desired 55 degrees gives
		// tanh(1) ≈ 0.762, about 41.9 degrees.
		float bounded = LIMIT * (float) Math.tanh(desired / LIMIT);
		return class_3532.method_15363(bounded, previous - STEP, previous + STEP);
	}
}
