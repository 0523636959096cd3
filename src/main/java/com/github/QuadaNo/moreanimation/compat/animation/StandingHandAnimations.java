package com.github.QuadaNo.moreanimation.compat.animation;

import java.util.Set;

/** Body actions a standing hand lease allows: none. */
public final class StandingHandAnimations {
	/**
	 * Empty and unmodifiable, so a standing hand lease allows no body action.
	 */
	public static final Set<String> ACTIONS = Set.of();

	private StandingHandAnimations() {
	}
}
