package com.github.QuadaNo.moreanimation.compat.animation;

import com.github.QuadaNo.moreanimation.compat.event.CryingEvent;
import com.github.QuadaNo.moreanimation.compat.event.MaidAmbientReactionEvent;
import com.github.QuadaNo.moreanimation.compat.network.AnimationSyncPacket;
import com.github.QuadaNo.moreanimation.compat.network.ExpressionSyncPacket;
import com.github.QuadaNo.moreanimation.moodvfx.MoodVisualController;
import com.github.QuadaNo.moreanimation.platform.PacketDistributor;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Per-maid body action and expression, on both sides. The server decides and sends them to the
 * maid's trackers; the client only keeps what it was sent. Keys are the entities themselves, so
 * the server maid and its client copy never share an entry.
 */
public final class MaidAnimationData {
	/** Expression ids the mod shows. */
	public static final Set<String> EXPRESSIONS = Set.of("miyan", "nanshou", "chijing", "huoda", "veryangry", "wuyu", "sosad");
	/** Random body action pools: none. */
	public static final Map<String, List<String>> ACTIONS = Map.of();
	/** Length of every body action and expression, in ticks. */
	private static final int DEFAULT_TICKS = 60;

	/**
	 * start is game time. An entry is live while fewer than duration ticks have passed: start 100
	 * with duration 60 is live through 159.
	 */
	private record Body(String action, long start, int duration, int priority) {
		boolean live(long now) { return now - start < duration; }
	}

	private record Shown(String expression, long start, int duration) {
		boolean live(long now) { return now - start < duration; }
	}

	/**
	 * Weak keys let a maid's entry go once she is no longer referenced. Each single call is
	 * synchronized.
	 */
	private static final Map<EntityMaid, Body> BODIES = Collections.synchronizedMap(new WeakHashMap<>());
	private static final Map<EntityMaid, Shown> TEMPORARY = Collections.synchronizedMap(new WeakHashMap<>());
	/** Server: the expression last sent for each maid. */
	private static final Map<EntityMaid, Shown> SHOWN = Collections.synchronizedMap(new WeakHashMap<>());
	/** Client: the expression the server sent. */
	private static final Map<EntityMaid, Shown> PLAYBACK = Collections.synchronizedMap(new WeakHashMap<>());

	private MaidAnimationData() {
	}

	private static long now(EntityMaid maid) { return maid.method_37908().method_8510(); }

	private static Body active(EntityMaid maid) {
		Body body = BODIES.get(maid);
		// An expired body counts as none, even before it is removed.
		return body != null && body.live(now(maid)) ? body : null;
	}

	public static String activeAction(EntityMaid maid) {
		Body body = active(maid);
		return body == null ? "" : body.action();
	}

	public static int activePriority(EntityMaid maid) {
		Body body = active(maid);
		return body == null ? 0 : body.priority();
	}

	public static long activeStart(EntityMaid maid) {
		Body body = active(maid);
		return body == null ? 0L : body.start();
	}

	public static boolean isActive(EntityMaid maid) { return active(maid) != null; }

	public static boolean isActive(EntityMaid maid, String action) { return action.equals(activeAction(maid)); }

	/**
	 * Server only. Refused while the maid's lease forbids the action, and over a running action of
	 * higher priority unless forced or fear may replace that ordinary pose; equal priority replaces.
	 */
	public static boolean start(EntityMaid maid, String action, int ticks, int priority, boolean force) {
		// Refused on the client, for a dead or removed maid, for an empty action, and for a
		// non-positive length.
		if (maid.method_37908().method_8608() || !maid.method_5805() || maid.method_31481()
				|| action.isEmpty() || ticks <= 0
				|| !InteractionAnimationGuard.permitsBody(maid, action, priority)) return false;
		Body current = active(maid);
		// Equal or higher priority replaces, so repeating a start restarts the action from now.
		if (current != null && current.priority() > priority && !force
				&& !MaidAmbientReactionEvent.canReplaceOrdinary(maid, action, priority)) return false;
		long now = now(maid);
		// Stored before sending, so trackers get the same start time the server uses.
		BODIES.put(maid, new Body(action, now, ticks, priority));
		PacketDistributor.sendToPlayersTrackingEntity(maid, new AnimationSyncPacket(maid.method_5628(),
				maid.method_5667(), action, now, ticks, priority));
		return true;
	}

	/** Like start, but also refused while fear blocks the request. */
	public static boolean requestBody(EntityMaid maid, String action, int ticks, int priority, boolean force) {
		return !MaidAmbientReactionEvent.blocksBodyRequest(maid, action, priority)
				&& start(maid, action, ticks, priority, force);
	}

	public static void stop(EntityMaid maid) {
		Body old = BODIES.remove(maid);
		// Only a live action is announced as stopped, with the empty action and 0 ticks. On the
		// client, stop only drops the entry locally.
		if (old != null && old.live(now(maid)) && !maid.method_37908().method_8608()) {
			PacketDistributor.sendToPlayersTrackingEntity(maid, new AnimationSyncPacket(maid.method_5628(),
					maid.method_5667(), "", now(maid), 0, 0));
		}
	}

	/** Drops the body action on this side only, without telling anyone. */
	public static void clearLocal(EntityMaid maid) { BODIES.remove(maid); }

	/** Client: plays what the server started, from the server's start time. */
	public static void clientStartAt(EntityMaid maid, String action, long start, int ticks, int priority) {
		// Neither checked nor sent on. A start that has already expired simply counts as no
		// action.
		BODIES.put(maid, new Body(action, start, ticks, priority));
	}

	/** The maid left her level: everything kept for her goes, on this side, unsent. */
	public static void forget(EntityMaid maid) {
		BODIES.remove(maid);
		TEMPORARY.remove(maid);
		SHOWN.remove(maid);
		PLAYBACK.remove(maid);
		EventExpressionPlayback.clear(maid);
	}

	/**
	 * Every action and expression lasts 60 ticks, whatever its name.
	 */
	public static int duration(String action) { return DEFAULT_TICKS; }

	public static int expressionDuration(String expression) { return DEFAULT_TICKS; }

	/** No maid is in a face interaction. */
	public static boolean isFaceInteractionActive(EntityMaid maid) { return false; }

	/** No maid is in a tail interaction. */
	public static boolean isTailInteractionActive(EntityMaid maid) { return false; }

	/** Every maid keeps form 0 and no fox form. */
	public static int formMode(EntityMaid maid) { return 0; }

	public static boolean shouldForceFox(EntityMaid maid) { return false; }

	/** The automatic injury kneel is off. */
	public static boolean injuredAuto(EntityMaid maid) { return false; }

	public static boolean isOneShotExpression(String expression) {
		return EventExpressionPlayback.ONE_SHOT.contains(expression);
	}

	public static boolean requestEventExpression(EntityMaid maid, String expression, String source) {
		return EventExpressionPlayback.request(maid, expression, source);
	}

	/** The expression queue's per-tick step, plus the end of a temporary expression. */
	public static void tickExpressions(EntityMaid maid) {
		EventExpressionPlayback.tick(maid);
		Shown temporary = TEMPORARY.get(maid);
		// A temporary expression that has run out is dropped and synced, so clients move on to
		// whatever shows next.
		if (temporary != null && !temporary.live(now(maid))) {
			TEMPORARY.remove(maid);
			syncExpression(maid);
		}
	}

	/** Server: shows the expression for its duration, under any event expression or crying. */
	public static void temporaryExpression(EntityMaid maid, String expression) {
		if (maid.method_37908().method_8608()) return;
		// Calling again restarts the timer, whether for the same expression or another one.
		TEMPORARY.put(maid, new Shown(expression, now(maid), expressionDuration(expression)));
		syncExpression(maid);
	}

	/**
	 * Server: an event expression first, then the crying face, then a temporary expression. The
	 * crying face has no end of its own (CryingEvent syncs when it stops) and keeps its start.
	 */
	private static Shown current(EntityMaid maid) {
		EventExpressionPlayback.Frame frame = EventExpressionPlayback.frame(maid);
		if (frame != null) return new Shown(frame.expression(), frame.start(), frame.duration());
		String crying = CryingEvent.expression(maid);
		if (!crying.isEmpty()) {
			Shown old = SHOWN.get(maid);
			// Reusing the stored crying entry keeps its start, so syncExpression sees no change
			// and sends nothing each tick.
			return old != null && old.expression().equals(crying) && old.duration() == Integer.MAX_VALUE
					? old : new Shown(crying, now(maid), Integer.MAX_VALUE);
		}
		Shown temporary = TEMPORARY.get(maid);
		return temporary != null && temporary.live(now(maid)) ? temporary : null;
	}

	private static Shown shown(EntityMaid maid) {
		// The client reads what it was sent; the server works it out from the sources on each
		// call.
		Shown shown = maid.method_37908().method_8608() ? PLAYBACK.get(maid) : current(maid);
		return shown != null && shown.live(now(maid)) ? shown : null;
	}

	public static String effectiveExpression(EntityMaid maid) {
		Shown shown = shown(maid);
		return shown == null ? "" : shown.expression();
	}

	public static long expressionStart(EntityMaid maid) {
		Shown shown = shown(maid);
		return shown == null ? 0L : shown.start();
	}

	/** Server: sends the shown expression to trackers when it changed. */
	public static void syncExpression(EntityMaid maid) {
		if (maid.method_37908().method_8608()) return;
		Shown now = current(maid);
		// Swaps in the new value and keeps the old one to compare against; null removes the entry.
		Shown old = now == null ? SHOWN.remove(maid) : SHOWN.put(maid, now);
		// Records compare by value, so an unchanged expression, start and duration sends nothing.
		if (Objects.equals(old, now)) return;
		PacketDistributor.sendToPlayersTrackingEntity(maid, now == null
				? new ExpressionSyncPacket(maid.method_5628(), maid.method_5667(), "", 0L, 0)
				: new ExpressionSyncPacket(maid.method_5628(), maid.method_5667(), now.expression(), now.start(), now.duration()));
		// The mood is told only when an expression starts, not when one clears.
		if (now != null) MoodVisualController.expressionStarted(maid, now.expression());
	}

	/** Client: what ExpressionSyncPacket says; an empty expression clears. */
	public static void receiveExpression(EntityMaid maid, String expression, long start, int duration) {
		if (expression.isEmpty()) PLAYBACK.remove(maid);
		else PLAYBACK.put(maid, new Shown(expression, start, duration));
	}

	/**
	 * Drops every maid's received expression at once.
	 */
	public static void clearClientExpressionPlayback() { PLAYBACK.clear(); }

	/** Server: whether any source holds this expression, shown or not. */
	public static boolean isExpressionLogicallyActive(EntityMaid maid, String expression) {
		EventExpressionPlayback.Frame frame = EventExpressionPlayback.frame(maid);
		Shown temporary = TEMPORARY.get(maid);
		// Unlike current, this ignores precedence: a live temporary sad face counts even under an
		// event expression.
		return frame != null && frame.expression().equals(expression)
				|| temporary != null && temporary.live(now(maid)) && temporary.expression().equals(expression)
				|| "sosad".equals(expression) && CryingEvent.logicalSosadActive(maid);
	}

	public static boolean isSosadLogicallyActive(EntityMaid maid) { return isExpressionLogicallyActive(maid, "sosad"); }

	/** Comfort: a temporary sad face ends too, and clients hear that the crying face is gone. */
	public static void clearCryingExpression(EntityMaid maid) {
		Shown temporary = TEMPORARY.get(maid);
		// Only a sad temporary expression is dropped; any other temporary stays.
		if (temporary != null && "sosad".equals(temporary.expression())) TEMPORARY.remove(maid);
		syncExpression(maid);
	}
}
