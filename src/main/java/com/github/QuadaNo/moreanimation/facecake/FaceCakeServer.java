/*
 * Runs the server side of a maid's face cake. A player's request is checked, stored as a
 * FaceCakeState in the maid's persistent data and followed by one hit on the maid with the playing
 * damage source. From then on, tick advances that state every server tick, and brushing or
 * lifecycle events (config off, death, some removals) clear it. Attach, each bite and every clear
 * are sent to players tracking the maid as a FaceCakeSyncPacket, and a player who starts tracking
 * is sent the current state directly. REQUEST_TICKS keeps a per-player cooldown across calls, and
 * ATTACHMENT_DAMAGE marks the attachment hit while it runs so isAttachmentDamage can recognise it.
 */
package com.github.QuadaNo.moreanimation.facecake;

import com.github.QuadaNo.moreanimation.core.ModDamageTypes;
import com.github.QuadaNo.moreanimation.core.ModItems;
import com.github.QuadaNo.moreanimation.platform.PacketDistributor;
import com.github.QuadaNo.moreanimation.platform.PersistentData;
import com.github.QuadaNo.moreanimation.platform.event.EntityJoinLevelEvent;
import com.github.QuadaNo.moreanimation.platform.event.EntityLeaveLevelEvent;
import com.github.QuadaNo.moreanimation.platform.event.EntityTickEvent;
import com.github.QuadaNo.moreanimation.platform.event.EventPriority;
import com.github.QuadaNo.moreanimation.platform.event.LivingDeathEvent;
import com.github.QuadaNo.moreanimation.platform.event.PlayerEvent;
import com.github.QuadaNo.moreanimation.platform.event.PlayerInteractEvent;
import com.github.QuadaNo.moreanimation.platform.event.ServerStoppingEvent;
import com.github.QuadaNo.moreanimation.platform.event.SubscribeEvent;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.mojang.logging.LogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5575;
import net.minecraft.server.MinecraftServer;

public final class FaceCakeServer {
    /**
     * Reach limit in blocks; invalidTarget compares the squared distance against its square, 9.0,
     * so no square root is taken.
     */
    public static final double MAX_DISTANCE = 3.0D;
    /**
     * Minimum gap in ticks between accepted requests from one player: after a request at tick 100,
     * one at 105 is dropped and one at 110 passes.
     */
    public static final int REQUEST_COOLDOWN_TICKS = 10;
    /**
     * Tick of each player's last request, keyed by UUID; entries are removed on logout, dimension
     * change and server stop.
     */
    private static final Map<UUID, Long> REQUEST_TICKS = new HashMap<>();

    /**
     * Decodes the persistent data again on every call, so callers see whatever was last written.
     */
    public static FaceCakeState state(EntityMaid maid) {
        return FaceCakeState.read(PersistentData.get(maid));
    }

    public static boolean hasCake(EntityMaid maid) {
        return state(maid).attached();
    }

    /**
     * True only while request's hit is running on this thread, and only for the same maid and
     * source objects it stored; the comparison is by reference, so another hit with an
     * equal-looking source does not match.
     */
    public static boolean isAttachmentDamage(EntityMaid maid, class_1282 source) {
        AttachmentDamage value = ATTACHMENT_DAMAGE.get();
        return value != null && value.source == source && value.maid == maid;
    }

    /**
     * Returns true only when a cake was attached. A request inside the cooldown returns false with
     * no message; every later refusal shows a message through fail.
     */
    public static boolean request(class_3222 player, int entityId) {
        if (player == null) {
            return false;
        }
        long now = player.method_51469().method_8510();
        Long previous = REQUEST_TICKS.get(player.method_5667());
        // When the stored tick is ahead of now, the difference would be negative, so the cooldown
        // is skipped rather than blocking the player.
        if (previous != null && now >= previous && now - previous < REQUEST_COOLDOWN_TICKS) {
            return false;
        }
        // The tick is recorded before any validation, so a refused request also starts a new
        // cooldown window.
        REQUEST_TICKS.put(player.method_5667(), now);
        if (!FaceCakeConfig.ENABLED.get()) {
            return fail(player, "disabled");
        }
        // The id is looked up only in the player's own level; a missing entity or one that is not
        // a maid fails as target.
        if (!(player.method_51469().method_8469(entityId) instanceof EntityMaid maid)) {
            return fail(player, "target");
        }
        String invalid = invalidTarget(player, maid);
        if (invalid != null) {
            return fail(player, invalid);
        }
        // Main hand is preferred over the off hand.
        class_1268 hand = player.method_6047().method_31574(class_1802.field_17534) ? class_1268.field_5808
                : player.method_6079().method_31574(class_1802.field_17534) ? class_1268.field_5810 : null;
        if (hand == null) {
            return fail(player, "need_cake");
        }
        FaceCakeState current = state(maid);
        if (current.attached()) {
            return fail(player, "already");
        }
        // attach bumps the generation, or returns an unattached state when the generation is at
        // Long.MAX_VALUE - 1 or above, which the next check catches.
        FaceCakeState attached = current.attach();
        if (!attached.attached()) {
            // The generation is exhausted, so nothing can be attached.
            return fail(player, "unavailable");
        }
        // The attached state is stored before the cake is used up and before the hit, so anything
        // that reads the maid during the hit sees it attached.
        attached.write(PersistentData.get(maid));
        // One cake is taken from the hand it was found in, unless the player's field_7477 ability
        // flag is set.
        if (!player.method_31549().field_7477) {
            player.method_5998(hand).method_7934(1);
        }
        class_1282 source = ModDamageTypes.playing(maid.method_37908());
        // The outer marker is saved and restored rather than just removed, so a nested request on
        // the same thread cannot wipe it.
        AttachmentDamage previousDamage = ATTACHMENT_DAMAGE.get();
        ATTACHMENT_DAMAGE.set(new AttachmentDamage(maid, source));
        try {
            // A 1-point hit with the playing source; isAttachmentDamage answers true for this call
            // alone.
            maid.method_5643(source, 1F);
        } finally {
            if (previousDamage == null) {
                ATTACHMENT_DAMAGE.remove();
            } else {
                ATTACHMENT_DAMAGE.set(previousDamage);
            }
        }
        maid.method_37908().method_43128(null, maid.method_23317(), maid.method_23318(), maid.method_23321(),
                class_3417.field_14788, class_3419.field_15254, 0.45F, 1.25F);
        // The damage may have removed the maid or changed its state.
        if (maid.method_5805() && !maid.method_31481() && state(maid).generation() == attached.generation()) {
            // The generation check catches any change made while the hit ran, such as a clear or a
            // fresh attach; in that case clear runs silently instead of sending attach feedback.
            send(maid, attached, FaceCakeSyncPacket.ATTACH);
        } else {
            clear(maid, "ENTITY_REMOVED", FaceCakeSyncPacket.SILENT);
        }
        LogUtils.getLogger().debug("[face-cake] attach maid={} generation={}", maid.method_5667(),
                attached.generation());
        return true;
    }

    /**
     * Returns the message-key suffix of the first failing check, or null when the player may act
     * on the maid. Order: both entities usable and in the same level, player's UUID matches the
     * maid's method_6139, within MAX_DISTANCE, then method_6057, which fails as blocked.
     */
    private static String invalidTarget(class_3222 player, EntityMaid maid) {
        if (!player.method_5805() || player.method_31481() || player.method_7325() || !maid.method_5805()
                || maid.method_31481() || maid.method_29504() || maid.method_37908() != player.method_37908()) {
            return "unavailable";
        }
        if (!player.method_5667().equals(maid.method_6139())) {
            return "owner";
        }
        if (maid.method_5858(player) > MAX_DISTANCE * MAX_DISTANCE) {
            return "distance";
        }
        if (!player.method_6057(maid)) {
            return "blocked";
        }
        return null;
    }

    /**
     * The reason is appended to the translation key, so distance becomes
     * message.moreanimation.face_cake.distance; returning false lets callers return this result
     * directly.
     */
    private static boolean fail(class_3222 player, String reason) {
        player.method_7353(class_2561.method_43471("message.moreanimation.face_cake." + reason), true);
        return false;
    }

    /**
     * Returns field_5811, which the interact handlers let through, when the hand does not hold the
     * grooming brush or there is no cake. An invalid target still uses up the click with
     * field_5814 and a message; otherwise the cake is cleared with BRUSH feedback and field_21466
     * is returned.
     */
    public static class_1269 brush(class_3222 player, EntityMaid maid, class_1268 hand) {
        if (!player.method_5998(hand).method_31574(ModItems.GROOMING_BRUSH.get()) || !hasCake(maid)) {
            return class_1269.field_5811;
        }
        String invalid = invalidTarget(player, maid);
        if (invalid != null) {
            fail(player, invalid);
            return class_1269.field_5814;
        }
        clear(maid, "BRUSH", FaceCakeSyncPacket.BRUSH);
        maid.method_37908().method_43128(null, maid.method_23317(), maid.method_23318(), maid.method_23321(),
                class_3417.field_43155, class_3419.field_15254, 0.5F, 1.1F);
        return class_1269.field_21466;
    }

    /**
     * Checking for the key first lets maids that never had a cake return without decoding any
     * state.
     */
    public static void tick(EntityMaid maid) {
        if (!(maid.method_37908() instanceof class_3218)
                || !PersistentData.get(maid).method_10545(FaceCakeState.NBT_KEY)) {
            return;
        }
        FaceCakeState old = state(maid);
        if (!old.attached()) {
            return;
        }
        if (!FaceCakeConfig.ENABLED.get()) {
            clear(maid, "CONFIG_DISABLED", FaceCakeSyncPacket.SILENT);
            return;
        }
        if (!maid.method_5805() || maid.method_31481()) {
            clear(maid, "ENTITY_REMOVED", FaceCakeSyncPacket.SILENT);
            return;
        }
        FaceCakeState next = old.tick();
        next.write(PersistentData.get(maid));
        // Wait countdowns and bite-timer steps keep the generation, so they are stored but not
        // broadcast.
        if (next.generation() == old.generation()) {
            return;
        }
        // Judged by the old phase: the switch from waiting into EATING sends SILENT, while each
        // new stage and the final eaten clear, both starting from EATING, play the bite sound and
        // send BITE.
        boolean bite = old.phase() == FaceCakeState.EATING;
        if (bite) {
            maid.method_37908().method_43128(null, maid.method_23317(), maid.method_23318(), maid.method_23321(),
                    class_3417.field_20614, class_3419.field_15254, 0.45F,
                    1F + maid.method_59922().method_43057() * 0.15F);
            LogUtils.getLogger().debug("[face-cake] {} maid={} biteStage={} generation={}",
                    next.attached() ? "bite" : "clear reason=EATEN", maid.method_5667(), next.biteStage(),
                    next.generation());
        }
        send(maid, next, bite ? FaceCakeSyncPacket.BITE : FaceCakeSyncPacket.SILENT);
    }

    /**
     * Does nothing for an unattached maid, so repeated clears from several events send one packet
     * and log once. Otherwise it stores an empty state with the next generation and sends it with
     * the given feedback.
     */
    private static void clear(EntityMaid maid, String reason, int feedback) {
        FaceCakeState current = state(maid);
        if (!current.attached()) {
            return;
        }
        FaceCakeState empty = current.clear();
        empty.write(PersistentData.get(maid));
        send(maid, empty, feedback);
        LogUtils.getLogger().debug("[face-cake] clear maid={} reason={} generation={}", maid.method_5667(), reason,
                empty.generation());
    }

    /**
     * For each level from method_3738, clears silently every maid still in that level and not
     * removed; clear skips maids without a cake.
     */
    public static void clearDisabled(MinecraftServer server) {
        for (class_3218 level : server.method_3738()) {
            for (EntityMaid maid : level.method_18198(class_5575.method_31795(EntityMaid.class),
                    candidate -> candidate.method_37908() == level && !candidate.method_31481())) {
                clear(maid, "CONFIG_DISABLED", FaceCakeSyncPacket.SILENT);
            }
        }
    }

    /**
     * The entity id, UUID and level key let the receiver find the maid; the wait and bite timers
     * are not sent.
     */
    private static FaceCakeSyncPacket packet(EntityMaid maid, FaceCakeState state, int feedback) {
        return new FaceCakeSyncPacket(maid.method_5628(), maid.method_5667(),
                maid.method_37908().method_27983().method_29177(),
                state.generation(), state.phase(), state.biteStage(), feedback);
    }

    /**
     * On a level other than a server level nothing is sent.
     */
    private static void send(EntityMaid maid, FaceCakeState state, int feedback) {
        if (maid.method_37908() instanceof class_3218) {
            PacketDistributor.sendToPlayersTrackingEntity(maid, packet(maid, state, feedback));
        }
    }

    @SubscribeEvent
    public static void livingTick(EntityTickEvent.Post event) {
        // Client copies of the maid are skipped; tick checks for a server level again itself.
        if (event.getEntity() instanceof EntityMaid maid && !maid.method_37908().method_8608()) {
            tick(maid);
        }
    }

    // A PASS result leaves the event untouched so other interactions still run.
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void interact(PlayerInteractEvent.EntityInteract event) {
        if (event.getEntity() instanceof class_3222 player
                && event.getTarget() instanceof EntityMaid maid) {
            class_1269 result = brush(player, maid, event.getHand());
            // Any result other than field_5811, a success or a refused brush, cancels the event
            // with that result, so later handlers do not also act on the click.
            if (result != class_1269.field_5811) {
                event.setCancellationResult(result);
                event.setCanceled(true);
            }
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void interactSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        // Same handling for the targeted interaction; if both events reach brush for one click,
        // the second finds no cake and returns field_5811.
        if (event.getEntity() instanceof class_3222 player
                && event.getTarget() instanceof EntityMaid maid) {
            class_1269 result = brush(player, maid, event.getHand());
            if (result != class_1269.field_5811) {
                event.setCancellationResult(result);
                event.setCanceled(true);
            }
        }
    }

    /**
     * With the feature off, the cake is cleared first, which also reaches current trackers. The
     * state is then sent to this player alone, except for maids that never had a cake (unattached
     * at generation 0).
     */
    @SubscribeEvent
    public static void tracking(PlayerEvent.StartTracking event) {
        if (event.getEntity() instanceof class_3222 player && event.getTarget() instanceof EntityMaid maid) {
            if (!FaceCakeConfig.ENABLED.get()) {
                clear(maid, "CONFIG_DISABLED", FaceCakeSyncPacket.SILENT);
            }
            FaceCakeState state = state(maid);
            if (state.attached() || state.generation() > 0) {
                PacketDistributor.sendToPlayer(player, packet(maid, state, FaceCakeSyncPacket.SILENT));
            }
        }
    }

    @SubscribeEvent
    public static void join(EntityJoinLevelEvent event) {
        // Rewrites the stored state in its normalized form.
        if (!event.getLevel().method_8608() && event.getEntity() instanceof EntityMaid maid
                && PersistentData.get(maid).method_10545(FaceCakeState.NBT_KEY)) {
            // read clamps timers and turns invalid data into an empty state, and write stores that
            // result back, so a bad tag is repaired on load.
            state(maid).write(PersistentData.get(maid));
            if (!FaceCakeConfig.ENABLED.get()) {
                clear(maid, "CONFIG_DISABLED", FaceCakeSyncPacket.SILENT);
            }
        }
    }

    /**
     * Clears any cake silently when the maid dies.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void death(LivingDeathEvent event) {
        if (!event.getEntity().method_37908().method_8608() && event.getEntity() instanceof EntityMaid maid) {
            clear(maid, "ENTITY_REMOVED", FaceCakeSyncPacket.SILENT);
        }
    }

    @SubscribeEvent
    public static void leave(EntityLeaveLevelEvent event) {
        if (event.getLevel().method_8608() || !(event.getEntity() instanceof EntityMaid maid)) {
            return;
        }
        // Only a reason passing method_31486 clears the cake; leaving for any other reason keeps
        // the stored state.
        class_1297.class_5529 reason = maid.method_35049();
        if (reason != null && reason.method_31486()) {
            clear(maid, "ENTITY_REMOVED", FaceCakeSyncPacket.SILENT);
        }
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        REQUEST_TICKS.remove(event.getEntity().method_5667());
    }

    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        // Also resets the cooldown on a dimension change, so the player's next request is not held
        // back.
        REQUEST_TICKS.remove(event.getEntity().method_5667());
    }

    @SubscribeEvent
    public static void stop(ServerStoppingEvent event) {
        REQUEST_TICKS.clear();
        // ThreadLocal.remove affects only the thread running the stop event.
        ATTACHMENT_DAMAGE.remove();
    }

    private FaceCakeServer() {
    }

    // Compared by identity in isAttachmentDamage.
    private record AttachmentDamage(EntityMaid maid, class_1282 source) {
    }

    /**
     * Set only around request's hit; otherwise null on a thread, unless an outer request's marker
     * was put back.
     */
    private static final ThreadLocal<AttachmentDamage> ATTACHMENT_DAMAGE = new ThreadLocal<>();
}
