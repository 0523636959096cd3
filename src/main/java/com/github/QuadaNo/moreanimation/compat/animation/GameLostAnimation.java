package com.github.QuadaNo.moreanimation.compat.animation;

import com.github.QuadaNo.moreanimation.platform.IPayloadContext;
import com.github.QuadaNo.moreanimation.platform.PacketDistributor;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2540;
import net.minecraft.class_2598;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * Animations on the maid's misc controller (misc_ clips); the cold shiver is the one started.
 */
public final class GameLostAnimation {
	public static final String COLD_SHIVER = "misc_shiver";
	/** Client: maid UUID to the misc_ animation she is playing. */
	public static final Map<UUID, String> ACTIVE = new ConcurrentHashMap<>();
	/**
	 * Client: maid UUID to the game time her misc animation ends. The client tick keeps it in step
	 * with ACTIVE.
	 */
	private static final Map<UUID, Long> UNTIL = new ConcurrentHashMap<>();

	/** A misc animation for one maid, played until the given game time. */
	public record Sync(UUID maid, String animation, long until) implements class_8710 {
		public static final class_8710.class_9154<Sync> TYPE = new class_8710.class_9154<>(class_2960.method_60655("moreanimation", "game_lost_animation"));
		public static final class_9139<class_2540, Sync> STREAM_CODEC = new class_9139<>() {
			// Reads in the order encode writes: UUID, an animation name of at most 64 characters,
			// then the end time.
			@Override public Sync decode(class_2540 b) {return new Sync(b.method_10790(), b.method_10800(64), b.readLong());}
			@Override public void encode(class_2540 b, Sync p) {b.method_10797(p.maid); b.method_10788(p.animation, 64); b.method_52974(p.until);}};
		@Override public class_8710.class_9154<? extends class_8710> method_56479() {return TYPE;}
		/**
		 * A newer Sync for the same maid replaces both her animation and her end time.
		 */
		public static void handle(Sync p, IPayloadContext c) {c.enqueueWork(() -> {ACTIVE.put(p.maid, p.animation); UNTIL.put(p.maid, p.until);});}
	}

	private GameLostAnimation() {
	}

	public static void init() {
		// The payload type is registered in common init; only the receiver is client-only.
		PayloadTypeRegistry.playS2C().register(Sync.TYPE, Sync.STREAM_CODEC);
	}

	public static void initClient() {
		Client.init();
	}

	/** Client-only registrations, kept out of the server's way. */
	private static final class Client {
		static void init() {
			ClientPlayNetworking.registerGlobalReceiver(Sync.TYPE, (payload, context) -> Sync.handle(payload,
					new IPayloadContext(context.player(), class_2598.field_11942, context.client())));
			// Ended animations leave on the client tick; without a world none is playing.
			ClientTickEvents.END_CLIENT_TICK.register(client -> {
				if (client.field_1687 == null) {
					ACTIVE.clear();
					UNTIL.clear();
					return;
				}
				long now = client.field_1687.method_8510();
				UNTIL.entrySet().removeIf(entry -> {
					// An entry ends once the world time reaches its end: an end of 100 is gone at
					// time 100.
					boolean ended = now >= entry.getValue();
					// ACTIVE loses the maid in the same pass, so an animation name never outlives
					// its end time.
					if (ended) ACTIVE.remove(entry.getKey());
					return ended;
				});
			});
		}
	}

	/** Held on a leash, by whatever holds it. */
	public static boolean isRestrained(EntityMaid maid) {
		return maid.method_60952() != null;
	}

	public static boolean startColdShiver(EntityMaid maid, int ticks) {
		// Only the server starts it, and only for a living, unremoved maid with a positive length.
		if (maid.method_37908().method_8608() || !maid.method_5805() || maid.method_31481() || ticks <= 0) return false;
		PacketDistributor.sendToPlayersTrackingEntity(maid,
				new Sync(maid.method_5667(), COLD_SHIVER, maid.method_37908().method_8510() + ticks));
		return true;
	}
}
