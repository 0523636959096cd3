/*
 * Mirrors on the client the per-maid face-cake state carried by FaceCakeSyncPacket. accept checks
 * each packet, rejects any whose generation is not newer than the stored one, and stores an Entry
 * per maid UUID in STATES. The tick handler drives the rest in order: it resets everything when
 * the client world object changes, refreshes the probe target, turns a FACE_CAKE key press into a
 * FaceCakeRequestPacket, and prunes entries whose entity is gone. attachedCount is kept equal to
 * the number of stored entries whose phase isn't NONE, so every put and remove adjusts it. clear
 * runs on a world change, on logout and on unload, and also resets the renderer, tear and anchor
 * caches.
 */
package com.github.QuadaNo.moreanimation.facecake;

import com.github.QuadaNo.moreanimation.client.ClientKeyMappings;
import com.github.QuadaNo.moreanimation.platform.PacketDistributor;
import com.github.QuadaNo.moreanimation.platform.client.ClientPlayerNetworkEvent;
import com.github.QuadaNo.moreanimation.platform.client.ClientTickEvent;
import com.github.QuadaNo.moreanimation.platform.client.InputEvent;
import com.github.QuadaNo.moreanimation.platform.event.EntityLeaveLevelEvent;
import com.github.QuadaNo.moreanimation.platform.event.EventPriority;
import com.github.QuadaNo.moreanimation.platform.event.LevelEvent;
import com.github.QuadaNo.moreanimation.platform.event.PlayerInteractEvent;
import com.github.QuadaNo.moreanimation.platform.event.SubscribeEvent;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 客户端状态镜像。
 */
public final class FaceCakeClient {
    /**
     * Keyed by maid UUID, but the entity id inside the stored packet is compared as well, so an
     * entry only counts for the entity it was sent for.
     */
    private static final Map<UUID, Entry> STATES = new HashMap<>();
    /**
     * Built once and reused for every crumb that emit spawns; it carries a stack of the same item
     * aimedMaid requires in hand.
     */
    private static final net.minecraft.class_2392 CRUMBS = new net.minecraft.class_2392(
            net.minecraft.class_2398.field_11218,
            new net.minecraft.class_1799(net.minecraft.class_1802.field_17534));
    /**
     * The world that the current STATES belong to. checkWorld compares it by identity and wipes
     * everything on a change, so entries never outlive their world.
     */
    private static net.minecraft.class_638 world;
    /**
     * Counts client ticks. It timestamps Entry.received and measures the request deadline, and
     * clear does not reset it.
     */
    private static long ticks;
    /**
     * Number of STATES entries whose phase is not NONE, so debugKeyActive and hasAnyOrProbe don't
     * have to scan the map.
     */
    private static int attachedCount;
    /**
     * Key state from the previous tick. A press starts a request only when the key wasn't already
     * held, so holding the key doesn't repeat requests.
     */
    private static boolean keyHeld;
    private static boolean debug;
    /**
     * UUID of the maid a pending request is for. It is nulled as soon as the request is sent,
     * refused or abandoned.
     */
    private static java.util.UUID requestTarget;
    /**
     * Rewritten every tick from aimedMaid, together with probeEntityId, which is -1 when nothing
     * qualifies.
     */
    private static java.util.UUID probeTarget;
    private static int probeEntityId = -1;
    /**
     * Tick at which a pending request stops waiting for FaceCakeRenderer.available. It is set ten
     * ticks after the press.
     */
    private static long requestDeadline;

    private FaceCakeClient() {
    }

    public static void initialize() {
        // Makes accept the handler for incoming sync packets, so every entry is created through
        // its checks.
        FaceCakeSyncPacket.setClientReceiver(FaceCakeClient::accept);
    }

    /**
     * True only for a maid of the current client world that passes method_5805 and has an entry
     * with a matching entity id and a non-NONE phase. A NONE entry stays stored but counts as
     * absent here.
     */
    public static boolean has(EntityMaid maid) {
        if (maid == null || maid.method_37908() != net.minecraft.class_310.method_1551().field_1687
                || !maid.method_5805()) {
            return false;
        }
        Entry entry = STATES.get(maid.method_5667());
        return entry != null && entry.packet.entityId() == maid.method_5628() && entry.packet.phase() != FaceCakeState.NONE;
    }

    /**
     * Looks the maid up by UUID only, without has's world and entity-id checks, and returns 0 when
     * there is no entry.
     */
    public static int stage(EntityMaid maid) {
        Entry entry = STATES.get(maid.method_5667());
        return entry == null ? 0 : entry.packet.biteStage();
    }

    /** 正在瞄准的女仆（probe）也需要保存锚点。 */
    public static boolean wantsAnchors(EntityMaid maid) {
        // The probe branch needs both the entity id and the UUID captured on the last tick to
        // match, so another entity reusing either one doesn't qualify.
        return has(maid) || (maid != null
                && maid.method_37908() == net.minecraft.class_310.method_1551().field_1687
                && maid.method_5805()
                && !maid.method_31481()
                && maid.method_5628() == probeEntityId
                && maid.method_5667().equals(probeTarget));
    }

    public static boolean debug() {
        return debug;
    }

    public static boolean debugKeyActive() {
        return attachedCount > 0;
    }

    /**
     * Also true while a maid is merely being aimed at and no entry is attached.
     */
    public static boolean hasAnyOrProbe() {
        return attachedCount > 0 || probeTarget != null;
    }

    /**
     * The player must hold a cake in either hand, have no screen open, own the maid, be
     * within 3 blocks (9.0 is squared distance) and have line of sight.
     */
    private static EntityMaid aimedMaid() {
        var mc = net.minecraft.class_310.method_1551();
        if (mc.field_1687 == null || mc.field_1724 == null || mc.field_1755 != null || !mc.field_1724.method_5805()
                || (!mc.field_1724.method_6047().method_31574(net.minecraft.class_1802.field_17534)
                && !mc.field_1724.method_6079().method_31574(net.minecraft.class_1802.field_17534))) {
            return null;
        }
        return mc.field_1765 instanceof net.minecraft.class_3966 hit
                && hit.method_17782() instanceof EntityMaid maid
                && maid.method_5805() && !maid.method_31481()
                && maid.method_37908() == mc.field_1687
                && mc.field_1724.method_5667().equals(maid.method_6139())
                && mc.field_1724.method_5858(maid) <= 9.0 && mc.field_1724.method_6057(maid) ? maid : null;
    }

    public static void accept(FaceCakeSyncPacket packet) {
        // checkWorld runs first, so a world switch wipes stale entries before the packet is
        // compared against them.
        checkWorld();
        // Drops packets while there is no world, packets for another dimension, and packets with
        // an out-of-range phase, bite stage or feedback or a negative generation.
        if (world == null || !world.method_27983().method_29177().equals(packet.dimension())
                || packet.phase() < FaceCakeState.NONE || packet.phase() > FaceCakeState.EATING || packet.biteStage() < 0
                || packet.biteStage() > FaceCakeState.MAX_BITE_STAGE || packet.generation() < 0
                || packet.feedback() < FaceCakeSyncPacket.SILENT || packet.feedback() > FaceCakeSyncPacket.BRUSH) {
            return;
        }
        Entry old = STATES.get(packet.maid());
        // Generation must strictly increase per maid. For example, with 5 stored, a repeated 5 or
        // a late 4 is ignored and 6 is accepted.
        if (old != null && old.packet.generation() >= packet.generation()) {
            return;
        }
        net.minecraft.class_1297 entity = world.method_8469(packet.entityId());
        // A missing entity is allowed, and the entry then waits unresolved. An entity under that
        // id that isn't the same maid rejects the packet.
        if (entity != null && (!(entity instanceof EntityMaid) || !entity.method_5667().equals(packet.maid()))) {
            return;
        }
        Entry entry = new Entry(packet);
        // Replacing the entry moves the count by the phase change: NONE to a non-NONE phase adds
        // 1, non-NONE to non-NONE nets 0, and non-NONE to NONE subtracts 1.
        if (old != null && old.packet.phase() != FaceCakeState.NONE) {
            attachedCount--;
        }
        if (packet.phase() != FaceCakeState.NONE) {
            attachedCount++;
        }
        STATES.put(packet.maid(), entry);
        // Particles and renderer cleanup happen only when the entity is present right now. An
        // entry resolved later by tick gets neither.
        if (entity instanceof EntityMaid maid) {
            entry.resolved = true;
            emit(maid, packet.feedback());
            if (packet.phase() == FaceCakeState.NONE) {
                // A NONE entry keeps its map slot and generation, so older packets stay rejected,
                // but the renderer's data for the maid is dropped.
                FaceCakeRenderer.forget(packet.maid());
            }
        }
    }

    private static void emit(EntityMaid maid, int feedback) {
        // Feedback values outside ATTACH..BRUSH spawn nothing. Inside that range the count is 8
        // for ATTACH, 3 for BITE and 4 for any other value.
        if (feedback < FaceCakeSyncPacket.ATTACH || feedback > FaceCakeSyncPacket.BRUSH || world == null) {
            return;
        }
        net.minecraft.class_243 center = FaceCakeRenderer.freshFaceCenter(maid);
        // No particles appear when the renderer has no fresh face center for the maid.
        if (center == null) {
            return;
        }
        int count = feedback == FaceCakeSyncPacket.ATTACH ? 8 : feedback == FaceCakeSyncPacket.BITE ? 3 : 4;
        for (int i = 0; i < count; i++) {
            net.minecraft.class_5819 rng = world.field_9229;
            // Each crumb's position offset is scaled by 0.1 around the center. Its sideways
            // velocity is scaled by 0.04, and its upward velocity has a base of 0.025 plus up to
            // 0.02.
            world.method_8406(CRUMBS,
                    center.field_1352 + (rng.method_43058() - 0.5) * 0.1,
                    center.field_1351 + (rng.method_43058() - 0.5) * 0.1,
                    center.field_1350 + (rng.method_43058() - 0.5) * 0.1,
                    (rng.method_43058() - 0.5) * 0.04,
                    0.025 + rng.method_43058() * 0.02,
                    (rng.method_43058() - 0.5) * 0.04);
        }
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        // Steps run in order: world check, tick count, probe refresh, key handling, the pending
        // request, then pruning of STATES.
        checkWorld();
        ticks++;
        EntityMaid probe = aimedMaid();
        probeTarget = probe == null ? null : probe.method_5667();
        probeEntityId = probe == null ? -1 : probe.method_5628();
        boolean pressed = false;
        // Loops until method_1436 returns false, collapsing any number of queued presses into a
        // single one for this tick.
        while (ClientKeyMappings.FACE_CAKE.method_1436()) {
            pressed = true;
        }
        boolean held = ClientKeyMappings.FACE_CAKE.method_1434();
        // A press starts a request only if the key wasn't held on the previous tick and field_1755
        // is null. With no suitable maid aimed at, the aim message is shown instead.
        if (pressed && !keyHeld && net.minecraft.class_310.method_1551().field_1755 == null) {
            EntityMaid maid = aimedMaid();
            if (maid != null) {
                requestTarget = maid.method_5667();
                // For example, a press at tick 100 waits for the renderer until tick 110 and then
                // reports unsupported.
                requestDeadline = ticks + 10;
            } else {
                FaceCakeClient.message("aim");
            }
        }
        keyHeld = held;
        // Re-checked every tick. Aiming away or at another maid cancels silently, an already
        // attached maid gets the already message, and otherwise the request is sent once with the
        // entity id.
        if (requestTarget != null) {
            EntityMaid maid = aimedMaid();
            if (maid == null || !requestTarget.equals(maid.method_5667())) {
                requestTarget = null;
            } else if (has(maid)) {
                FaceCakeClient.message("already");
                requestTarget = null;
            } else if (FaceCakeRenderer.available(maid)) {
                PacketDistributor.sendToServer(new FaceCakeRequestPacket(maid.method_5628()));
                requestTarget = null;
            } else if (ticks >= requestDeadline) {
                FaceCakeClient.message("unsupported");
                requestTarget = null;
            }
        }
        if (world == null || STATES.isEmpty()) {
            return;
        }
        var iterator = STATES.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Entry> item = iterator.next();
            Entry entry = item.getValue();
            // An entry is matched through its stored entity id and its map key, and a match marks
            // the entry resolved.
            net.minecraft.class_1297 entity = world.method_8469(entry.packet.entityId());
            if (entity instanceof EntityMaid maid && maid.method_5805()
                    && maid.method_5667().equals(item.getKey())) {
                if (!entry.resolved) {
                    entry.resolved = true;
                }
            } else if (entry.resolved || ticks - entry.received > 40) {
                if (entry.packet.phase() != FaceCakeState.NONE) {
                    attachedCount--;
                }
                FaceCakeRenderer.forget(item.getKey());
                // Removing through the iterator lets the map shrink while it is being walked, and
                // attachedCount and the renderer are updated first.
                iterator.remove();
            }
        }
    }

    /**
     * Shows the translation key message.moreanimation.face_cake.<suffix> to the local player, and
     * does nothing while there is no player.
     */
    private static void message(String suffix) {
        net.minecraft.class_746 player = net.minecraft.class_310.method_1551().field_1724;
        if (player != null) {
            player.method_7353(net.minecraft.class_2561.method_43471(
                    "message.moreanimation.face_cake." + suffix), true);
        }
    }

    private static void checkWorld() {
        net.minecraft.class_638 next = net.minecraft.class_310.method_1551().field_1687;
        // Compared by identity, so any new world object, including null, triggers clear.
        if (next != world) {
            // clear sets world to null, so it must run before the assignment below.
            clear();
            world = next;
        }
    }

    /**
     * Resets all mirrored, probe, request and debug state together with the renderer, tear-profile
     * and YSM anchor caches. ticks and requestDeadline are left unchanged.
     */
    public static void clear() {
        STATES.clear();
        attachedCount = 0;
        FaceCakeRenderer.clear();
        com.github.QuadaNo.moreanimation.client.tears.TearProfile.clear();
        com.github.QuadaNo.moreanimation.compat.ysm.YsmTearAnchors.clear();
        world = null;
        requestTarget = null;
        probeTarget = null;
        probeEntityId = -1;
        keyHeld = false;
        debug = false;
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        clear();
    }

    @SubscribeEvent
    public static void unload(LevelEvent.Unload event) {
        // Only unloading the tracked world clears state; other levels are ignored.
        if (event.getLevel() == world) {
            clear();
        }
    }

    @SubscribeEvent
    public static void leave(EntityLeaveLevelEvent event) {
        if (event.getLevel() == world && event.getEntity() instanceof EntityMaid maid) {
            // The count is decremented only for a removed non-NONE entry, while renderer data is
            // forgotten even when no entry existed.
            Entry removed = STATES.remove(maid.method_5667());
            if (removed != null && removed.packet.phase() != FaceCakeState.NONE) {
                attachedCount--;
            }
            FaceCakeRenderer.forget(maid.method_5667());
        }
    }

    @SubscribeEvent
    public static void key(InputEvent.Key event) {
        // Action 1 of F8 toggles debug only while field_1755 is null and at least one entry is
        // attached.
        if (event.getKey() == org.lwjgl.glfw.GLFW.GLFW_KEY_F8 && event.getAction() == 1
                && net.minecraft.class_310.method_1551().field_1755 == null && attachedCount > 0) {
            debug = !debug;
        }
    }

    private static boolean clearingBrush(PlayerInteractEvent event, net.minecraft.class_1297 target) {
        // Matches only when method_8608 is true, the target passes has and the stack is the
        // grooming brush. The player must also pass the same owner, squared-distance 9.0 and sight
        // checks as aimedMaid.
        return event.getLevel().method_8608() && target instanceof EntityMaid maid
                && has(maid) && event.getItemStack().method_31574(
                        com.github.QuadaNo.moreanimation.core.ModItems.GROOMING_BRUSH.get())
                && event.getEntity().method_5667().equals(maid.method_6139())
                && event.getEntity().method_5858(maid) <= 9.0 && event.getEntity().method_6057(maid);
    }

    /**
     * Runs at highest priority so lower-priority handlers of the interaction see it already
     * cancelled with a success result.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void brush(PlayerInteractEvent.EntityInteract event) {
        if (clearingBrush(event, event.getTarget())) {
            event.setCancellationResult(net.minecraft.class_1269.field_5812);
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void brushAt(PlayerInteractEvent.EntityInteractSpecific event) {
        // The specific-position interaction gets the same treatment, so both interaction events
        // are stopped for the brush.
        if (clearingBrush(event, event.getTarget())) {
            event.setCancellationResult(net.minecraft.class_1269.field_5812);
            event.setCanceled(true);
        }
    }

    /**
     * Holds an accepted packet and the tick it arrived on. Once resolved is true, pruning is
     * immediate instead of waiting out the 40-tick grace.
     */
    private static final class Entry {
        final FaceCakeSyncPacket packet;
        final long received;
        boolean resolved;

        Entry(FaceCakeSyncPacket packet) {
            this.packet = packet;
            // Stamped from the shared ticks counter, which tick's 40-tick grace period compares
            // against.
            this.received = ticks;
        }
    }
}
