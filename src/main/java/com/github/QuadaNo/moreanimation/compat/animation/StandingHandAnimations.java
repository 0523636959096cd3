package com.github.QuadaNo.moreanimation.compat.animation;

import java.util.Set;

/**
 * Body actions a standing hand lease allows. Nothing in this program starts a standing hand
 * animation, so there are none.
 */
public final class StandingHandAnimations {
	public static final Set<String> ACTIONS = Set.of();

	private StandingHandAnimations() {
	}
}
