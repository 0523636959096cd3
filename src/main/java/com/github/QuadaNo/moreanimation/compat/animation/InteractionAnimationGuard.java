/*
 * Gives a maid one exclusive interaction lease of a given Kind, so other animation code can ask
 * whether the maid is taken and which animation groups and body actions that interaction owns.
 * acquire stores a Lease with a random token and the maid's dimension in SERVER and sends it to
 * players tracking the maid. release removes it and tells all players, and receive mirrors both
 * kinds of packet into CLIENT. Every server tick each lease is checked against live and released
 * once its maid is gone or its interaction has stopped. New trackers are sent the current lease,
 * maids leaving a level drop theirs, and server stop empties SERVER.
 */
package com.github.QuadaNo.moreanimation.compat.animation;

import com.github.QuadaNo.moreanimation.compat.event.FaceInteractionEvent;
import com.github.QuadaNo.moreanimation.compat.event.MaidInteractionEvent;
import com.github.QuadaNo.moreanimation.compat.event.StandingHandEvent;
import com.github.QuadaNo.moreanimation.compat.network.InteractionGuardPacket;
import com.github.QuadaNo.moreanimation.groom.AutoGroomRequest;
import com.github.QuadaNo.moreanimation.groom.GroomingSession;
import com.github.QuadaNo.moreanimation.platform.PacketDistributor;
import com.github.QuadaNo.moreanimation.platform.ServerLifecycleHooks;
import com.github.QuadaNo.moreanimation.platform.event.EntityLeaveLevelEvent;
import com.github.QuadaNo.moreanimation.platform.event.EventPriority;
import com.github.QuadaNo.moreanimation.platform.event.PlayerEvent;
import com.github.QuadaNo.moreanimation.platform.event.ServerStoppingEvent;
import com.github.QuadaNo.moreanimation.platform.event.ServerTickEvent;
import com.github.QuadaNo.moreanimation.platform.event.SubscribeEvent;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.server.MinecraftServer;

public final class InteractionAnimationGuard {
	public enum Kind { TAIL, FACE, HAND, MAID_PAIR, GROOM_WAITING, GROOMING }

	/**
	 * The token tells one lease from a later lease for the same maid. The dimension ties the lease
	 * to the level it was taken in.
	 */
	public record Lease(UUID token, class_5321<class_1937> dimension, Kind kind) {}

	/**
	 * Both maps are keyed by maid UUID. The level's field_9236 flag picks CLIENT when true and
	 * SERVER otherwise.
	 */
	private static final Map<UUID, Lease> SERVER = new HashMap<>();
	private static final Map<UUID, Lease> CLIENT = new ConcurrentHashMap<>();

	/**
	 * A lease counts only while the maid is alive and in the dimension the lease recorded. Once
	 * the maid leaves that dimension, the SERVER entry lingers until tick cannot find the maid
	 * there and releases it.
	 */
	public static boolean protectedMaid(EntityMaid maid) {
		if (maid == null || !maid.method_5805() || maid.method_31481()) return false;
		Lease lease = (maid.method_37908().field_9236 ? CLIENT : SERVER)
				.get(maid.method_5667());
		return lease != null && lease.dimension()
				.equals(maid.method_37908().method_27983());
	}

	/**
	 * Checks only whether an entry exists, with no liveness or dimension check.
	 */
	public static boolean protectedClient(UUID id) { return CLIENT.containsKey(id); }
	public static boolean canAcquire(EntityMaid maid) {
		return maid != null && maid.method_5805() && !maid.method_31481()
				&& !maid.method_6113() && maid.method_5968() == null;
	}

	/**
	 * A maid holds one lease at a time; a second acquire fails, for any Kind, until release. The
	 * lease is stored before the old action is judged, so permitsBody checks that action against
	 * the new Kind. Example: "slapleft" at priority 30 survives a new FACE lease but is stopped by
	 * a TAIL lease.
	 */
	public static boolean acquire(EntityMaid maid, Kind kind) {
		if (maid.method_37908().field_9236 || SERVER.containsKey(maid.method_5667())
				|| !canAcquire(maid)) {
			return false;
		}
		String oldAction = MaidAnimationData.activeAction(maid);
		int oldPriority = MaidAnimationData.activePriority(maid);
		Lease lease = new Lease(UUID.randomUUID(), maid.method_37908().method_27983(), kind);
		SERVER.put(maid.method_5667(), lease);
		PacketDistributor.sendToPlayersTrackingEntity(maid,
				new InteractionGuardPacket(maid.method_5667(), lease, true));
		if (!oldAction.isEmpty() && !permitsBody(maid, oldAction, oldPriority)) {
			MaidAnimationData.stop(maid);
		}
		return true;
	}

	/**
	 * protectedMaid being true guarantees the looked-up lease is non-null, so reading kind() and
	 * token() here cannot fail.
	 */
	public static Kind type(EntityMaid maid) {
		Lease lease = (maid.method_37908().field_9236 ? CLIENT : SERVER)
				.get(maid.method_5667());
		return protectedMaid(maid) ? lease.kind() : null;
	}

	public static UUID session(EntityMaid maid) {
		Lease lease = (maid.method_37908().field_9236 ? CLIENT : SERVER)
				.get(maid.method_5667());
		return protectedMaid(maid) ? lease.token() : null;
	}

	/**
	 * Gives the animation groups the lease's Kind takes over; a maid with no lease owns none.
	 */
	public static Set<String> ownedGroups(EntityMaid maid) {
		Kind kind = type(maid);
		if (kind == null) return Set.of();
		return switch (kind) {
			case TAIL -> Set.of("TAIL_CHAINS");
			case FACE -> Set.of("HEAD", "FACE", "EARS");
			case HAND -> Set.of("HAND_TRACKS");
			case MAID_PAIR -> Set.of("INTERACTION_TRACKS");
			case GROOM_WAITING, GROOMING -> Set.of("POSE_TRACKS", "GROOM_PARTS");
		};
	}

	/**
	 * The end packet goes to all players, not just trackers, so a client that stopped tracking
	 * still drops its copy.
	 */
	public static void release(UUID id) {
		Lease lease = SERVER.remove(id);
		if (lease != null) PacketDistributor.sendToAllPlayers(
				new InteractionGuardPacket(id, lease, false));
	}

	/**
	 * An end packet removes the client entry only if the tokens match, so a late end for an older
	 * lease cannot erase a newer one.
	 */
	public static void receive(UUID id, Lease lease, boolean active) {
		if (active) CLIENT.put(id, lease);
		else CLIENT.computeIfPresent(id, (key, old) ->
				old.token().equals(lease.token()) ? null : old);
	}

	public static void clearClient() { CLIENT.clear(); }

	/**
	 * Actions at priority 100 or more, and any action on an unprotected maid, are always allowed.
	 */
	public static boolean permitsBody(EntityMaid maid, String action, int priority) {
		if (!protectedMaid(maid) || priority >= 100) return true;
		Lease lease = (maid.method_37908().field_9236 ? CLIENT : SERVER)
				.get(maid.method_5667());
		return switch (lease.kind()) {
			case TAIL -> false;
			// && binds tighter than ||, so slapright and slapleft always pass, while game_lost2
			// needs feedbackActive.
			case FACE -> action.equals("slapright") || action.equals("slapleft")
					|| action.equals("game_lost2")
					&& FaceInteractionEvent.feedbackActive(maid);
			case HAND -> StandingHandAnimations.ACTIONS.contains(action);
			case MAID_PAIR -> Set.of("pet_other_head_raise", "pet_other_head",
					"pet_reaction", "pet_reaction_hold", "hugtogether").contains(action);
			case GROOM_WAITING, GROOMING -> action.equals("moresleep5");
		};
	}

	/**
	 * Reports whether the interaction behind a lease is still running for this maid.
	 */
	private static boolean live(EntityMaid maid, Kind kind) {
		return switch (kind) {
			case TAIL -> MaidAnimationData.isTailInteractionActive(maid);
			case FACE -> MaidAnimationData.isFaceInteractionActive(maid);
			case HAND -> StandingHandEvent.controls(maid);
			case MAID_PAIR -> MaidInteractionEvent.isMaidPairParticipant(maid);
			case GROOM_WAITING -> AutoGroomRequest.controls(maid)
					|| GroomingSession.waiting(maid);
			case GROOMING -> GroomingSession.controls(maid);
		};
	}

	/**
	 * Iterates over a copy because release removes entries from SERVER during the loop.
	 */
	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void tick(ServerTickEvent.Post event) {
		if (SERVER.isEmpty()) return;
		MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
		if (server == null) return;
		for (Map.Entry<UUID, Lease> item : new ArrayList<>(SERVER.entrySet())) {
			// The maid is looked up only in the lease's dimension. A missing level or entity
			// counts as gone.
			class_3218 level = server.method_3847(item.getValue().dimension());
			class_1297 entity = level == null ? null : level.method_14190(item.getKey());
			if (!(entity instanceof EntityMaid maid) || !maid.method_5805()
					|| maid.method_31481() || !live(maid, item.getValue().kind())) {
				release(item.getKey());
			}
		}
	}

	/**
	 * Brings a player who starts tracking the maid up to date with its current lease.
	 */
	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void tracking(PlayerEvent.StartTracking event) {
		if (!(event.getTarget() instanceof EntityMaid maid)
				|| !(event.getEntity() instanceof class_3222 player)) return;
		Lease lease = SERVER.get(maid.method_5667());
		if (lease != null) {
			PacketDistributor.sendToPlayer(player,
					new InteractionGuardPacket(maid.method_5667(), lease, true));
		}
	}

	@SubscribeEvent
	public static void leave(EntityLeaveLevelEvent event) {
		if (!(event.getEntity() instanceof EntityMaid maid)) return;
		MaidAnimationData.forget(maid);
		// On the client the entry is removed without a token check. On the server release also
		// broadcasts the end.
		if (event.getLevel().method_8608()) CLIENT.remove(maid.method_5667());
		else release(maid.method_5667());
	}

	/**
	 * Clears without sending packets.
	 */
	@SubscribeEvent public static void stop(ServerStoppingEvent event) { SERVER.clear(); }
}
