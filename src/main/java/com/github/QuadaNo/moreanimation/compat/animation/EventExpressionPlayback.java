/*
 * Keeps one event-driven facial expression per maid, ranked by where the request came from.
 * request turns the source into a priority and then does one of three things: it starts a Frame at
 * once, parks a single pending Request, or refuses. tick, run per maid, ends frames whose duration
 * has passed and drops pending requests older than PENDING_MAX_TICKS. It then starts the pending
 * request once canBegin allows, and deletes the maid's State when nothing is active or pending.
 * frame is the read side and hides expired frames without clearing them.
 */
package com.github.QuadaNo.moreanimation.compat.animation;

import com.github.QuadaNo.moreanimation.compat.event.BrokenLegEvent;
import com.github.QuadaNo.moreanimation.compat.event.CryingEvent;
import com.github.QuadaNo.moreanimation.compat.event.FaceInteractionEvent;
import com.github.QuadaNo.moreanimation.compat.event.MaidAmbientReactionEvent;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.class_3218;
import net.minecraft.class_4140;

final class EventExpressionPlayback {
	static final Set<String> ONE_SHOT = Set.of("miyan", "chijing", "huoda", "nanshou");
	/**
	 * A queued request expires 1200 ticks of level game time after it was made.
	 */
	private static final int PENDING_MAX_TICKS = 20 * 60;

	/**
	 * start and now are level game times. Example: start 100 and duration 40 is live through tick
	 * 139 and not at tick 140.
	 */
	record Frame(String expression, String source, long start, int duration, int priority) {
		boolean live(long now) {
			return now < start + duration;
		}
	}

	private record Request(String expression, String source, int priority, long expires) {
	}

	/**
	 * Holds at most one showing frame and at most one waiting request per maid.
	 */
	private static final class State {
		Frame active;
		Request pending;
	}

	/**
	 * Weak keys let an entry disappear once the maid object is otherwise unreachable. The wrapper
	 * synchronizes each single map call.
	 */
	private static final Map<EntityMaid, State> STATES = Collections.synchronizedMap(new WeakHashMap<>());

	private EventExpressionPlayback() {
	}

	static Frame frame(EntityMaid maid) {
		State state = STATES.get(maid);
		return state != null && state.active != null
				&& state.active.live(maid.method_37908().method_8510())
				? state.active : null;
	}

	/**
	 * Returns true if the expression is showing, was already showing, or was queued. Returns false
	 * if it was refused.
	 */
	static boolean request(EntityMaid maid, String expression, String source) {
		if (maid == null || !(maid.method_37908() instanceof class_3218)
				|| !maid.method_5805() || maid.method_31481()
				|| !MaidAnimationData.EXPRESSIONS.contains(expression)) return false;
		// While method_6113 is true, no expression is kept. The client is resynced only if there
		// was state to drop.
		if (maid.method_6113()) {
			if (STATES.remove(maid) != null) MaidAnimationData.syncExpression(maid);
			return false;
		}
		long now = maid.method_37908().method_8510();
		// Any source not listed gets 40, so it outranks MANUAL and RANDOM but loses to the three
		// named event sources.
		int priority = switch (source) {
			case "EAR_RELEASE" -> 60;
			case "SLAP_AFTERMATH", "ATTACK_WAKE" -> 50;
			case "MANUAL" -> 20;
			case "RANDOM" -> 10;
			default -> 40;
		};
		// The State is created before the checks, so a refused request can leave an empty State
		// behind; tick removes it.
		State state = STATES.computeIfAbsent(maid, ignored -> new State());
		Request request = new Request(expression, source, priority, now + PENDING_MAX_TICKS);
		Frame active = frame(maid);
		// The same expression is not restarted. A request above 20 is queued so the expression can
		// play again after this one ends.
		if (active != null && active.expression().equals(expression)) {
			if (priority > 20) mergePending(state, request);
			return true;
		}
		// An active frame blocks a request of equal or lower priority, but MANUAL may replace a
		// frame of priority 20 or less. Example: active MANUAL (20) and a new MANUAL with another
		// expression starts; active 40 and a new MANUAL is refused.
		if (active != null && active.priority() >= priority
				&& (!"MANUAL".equals(source) || active.priority() > 20)) {
			// MANUAL and RANDOM requests are never queued; they either start now or are dropped.
			if (priority <= 20) return false;
			mergePending(state, request);
			return true;
		}
		if (!canBegin(maid, source)) {
			if (priority <= 20) return false;
			mergePending(state, request);
			return true;
		}
		begin(maid, state, request, now);
		return true;
	}

	/**
	 * The higher priority wins. On a tie the older request stays, together with its earlier
	 * expiry.
	 */
	private static void mergePending(State state, Request request) {
		if (state.pending == null || request.priority() > state.pending.priority()) {
			state.pending = request;
		}
	}

	private static void begin(EntityMaid maid, State state, Request request, long now) {
		state.active = new Frame(request.expression(), request.source(), now,
				MaidAnimationData.expressionDuration(request.expression()), request.priority());
		MaidAnimationData.syncExpression(maid);
	}

	private static boolean canBegin(EntityMaid maid, String source) {
		// RANDOM expressions give way while CryingEvent reports an expression.
		if ("RANDOM".equals(source) && !CryingEvent.expression(maid).isEmpty()) return false;
		if (maid.method_6113() || maid.method_5765()
				|| maid.method_5968() != null
				|| maid.method_18868().method_18896(class_4140.field_22355)
				|| BrokenLegEvent.isMovementSlowed(maid)
				|| GameLostAnimation.isRestrained(maid)
				|| maid.field_6235 > 0 || maid.animationId != 0
				|| maid.method_6115() || maid.field_6252
				|| FaceInteractionEvent.controlsFaceBody(maid)) return false;
		InteractionAnimationGuard.Kind kind =
				InteractionAnimationGuard.type(maid);
		// Any lease blocks expressions, except a FACE lease, which still lets EAR_RELEASE and
		// SLAP_AFTERMATH through.
		if (kind != null && (kind != InteractionAnimationGuard.Kind.FACE
				|| (!"EAR_RELEASE".equals(source) && !"SLAP_AFTERMATH".equals(source)))) {
			return false;
		}
		String action = MaidAnimationData.activeAction(maid);
		int priority = MaidAnimationData.activePriority(maid);
		// A body action passes only if it is empty, or if it is not "afraid", is not an ambient
		// reaction, has priority below 50 and counts as ordinaryBody.
		return action.isEmpty() || (!"afraid".equals(action)
				&& !MaidAmbientReactionEvent.isReaction(action) && priority < 50
				&& MaidAmbientReactionEvent.ordinaryBody(action, priority));
	}

	static void tick(EntityMaid maid) {
		State state = STATES.get(maid);
		if (state == null) return;
		// A body action with priority 100 or more wipes all expression state.
		if (!maid.method_5805() || maid.method_31481()
				|| maid.method_6113() || MaidAnimationData.activePriority(maid) >= 100) {
			clear(maid);
			MaidAnimationData.syncExpression(maid);
			return;
		}
		long now = maid.method_37908().method_8510();
		// ended is kept so the client is resynced when a frame runs out and nothing replaces it.
		boolean ended = state.active != null && !state.active.live(now);
		if (ended) state.active = null;
		// Expiry is checked before promotion, so a stale request never starts.
		if (state.pending != null && now >= state.pending.expires()) {
			state.pending = null;
		}
		// If canBegin refuses, the request waits for a later tick until it expires.
		if (state.active == null && state.pending != null
				&& canBegin(maid, state.pending.source())) {
			Request next = state.pending;
			state.pending = null;
			begin(maid, state, next, now);
		} else if (ended) {
			MaidAnimationData.syncExpression(maid);
		}
		// The next request recreates the State.
		if (state.active == null && state.pending == null) STATES.remove(maid);
	}

	/**
	 * Does not resync; callers that need the face updated call syncExpression themselves.
	 */
	static void clear(EntityMaid maid) { STATES.remove(maid); }

	static void clearAll() { STATES.clear(); }
}
