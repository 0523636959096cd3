/*
 * Keeps one Entry per maid UUID on the client, built from mood packets, and uses it to place
 * head-top effects and to simulate rain drops. accept checks each packet and merges it into
 * STATES. During each frame, stage opens the entity pass, wantsAnchors and capture record which
 * maids were drawn and where their heads are, and stage hands drawing to MoodVisualRenderer after
 * particles. tick moves rain drops, spawns new ones and expires entries. All state is static and
 * is wiped by clear when the client level object changes or the player logs out, so the frame and
 * tick counters restart for each level.
 */
package com.github.QuadaNo.moreanimation.moodvfx.client;

import com.github.QuadaNo.moreanimation.client.MaidSurfaceRenderSpace;
import com.github.QuadaNo.moreanimation.moodvfx.MoodVisualPacket;
import com.github.QuadaNo.moreanimation.moodvfx.MoodVisualState;
import com.github.QuadaNo.moreanimation.platform.client.ClientPlayerNetworkEvent;
import com.github.QuadaNo.moreanimation.platform.client.ClientTickEvent;
import com.github.QuadaNo.moreanimation.platform.client.InputEvent;
import com.github.QuadaNo.moreanimation.platform.client.RenderGuiEvent;
import com.github.QuadaNo.moreanimation.platform.client.RenderLevelStageEvent;
import com.github.QuadaNo.moreanimation.platform.client.RenderLivingEvent;
import com.github.QuadaNo.moreanimation.platform.event.EntityLeaveLevelEvent;
import com.github.QuadaNo.moreanimation.platform.event.SubscribeEvent;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4597;
import net.minecraft.class_638;

import org.joml.Matrix4f;
import org.lwjgl.glfw.GLFW;

/**
 * Client-side mood visual state: per-maid timelines, head anchors and rain-cloud drop scheduling.
 */
public final class MoodVisualClient {
    /**
     * Keyed by maid UUID; accept refuses new keys once 512 entries exist.
     */
    static final Map<UUID, Entry> STATES = new HashMap<>();
    private static final Matrix4f PROJECTION = new Matrix4f();
    private static class_638 world;
    /**
     * frame counts world frames and is raised at AFTER_SKY, and clientTick counts unpaused client
     * ticks. Each entry's visibleFrame/anchorFrame and visibleTick/anchorTick are compared with
     * them to tell whether its data belongs to the current frame or tick.
     */
    private static long frame;
    private static long drawnFrame = -1L;
    private static long clientTick;
    private static boolean entityPass;
    private static boolean debug;

    static final class Entry {
        MoodVisualPacket packet;
        long received;
        class_243 head, capturedPosition;
        float scale = 1;
        /**
         * The -100 tick defaults keep the "within 2 ticks" checks in head and tick false until a
         * real tick is stored.
         */
        long visibleFrame = -1L, anchorFrame = -1L, visibleTick = -100L, anchorTick = -100L, nextRain;
        String backend = "fallback", model;
        String ysmModel, ysmTexture;
        boolean ysm, resolved;
        /**
         * Eight rain-drop slots. An age of 12 marks a slot as free, so filling rainAge with 12
         * removes every drop.
         */
        final double[] rainX = new double[8], rainY = new double[8], rainZ = new double[8];
        final int[] rainAge = new int[8];
        Entry(MoodVisualPacket p) {
            packet = p;
            received = clientTick;
            java.util.Arrays.fill(rainAge, 12);
        }
    }

    private MoodVisualClient() {}
    public static boolean hasStates() { return !STATES.isEmpty() && MoodVisualClientConfig.ENABLED.get(); }

    /**
     * An entry counts as active when any of its layers is active at the level's current time.
     */
    private static boolean active(Entry e) {
        long now = world.method_8510();
        for (int i = 0; i < e.packet.layers().size(); i++) if (e.packet.layers().get(i).active(now)) return true;
        return false;
    }

    static MoodVisualState.Snapshot activeLayer(MoodVisualPacket packet, MoodVisualState.Effect effect, long now) {
        for (int i = 0; i < packet.layers().size(); i++) {
            MoodVisualState.Snapshot layer = packet.layers().get(i);
            if (layer.effect() == effect && layer.active(now)) return layer;
        }
        return null;
    }

    private static void checkWorld() {
        var mc = class_310.method_1551();
        // The comparison is by identity, so a new level object resets all state and entity ids
        // from the old level are never matched in the new one.
        if (world != mc.field_1687) { clear(); world = mc.field_1687; }
    }
    public static void clear() { STATES.clear(); MoodHeadAnchors.clear(); world = null; entityPass = false; clientTick = frame = 0L; drawnFrame = -1L; debug = false; }
    /** Drops all cached anchors and rain drops so they are measured again. */
    public static void reload() {
        MoodHeadAnchors.clear();
        for (Entry e : STATES.values()) { e.head = null; e.model = null; e.visibleFrame = e.anchorFrame = -1L; e.visibleTick = e.anchorTick = -100L; e.nextRain = clientTick + 3L; java.util.Arrays.fill(e.rainAge, 12); }
    }

    public static void accept(MoodVisualPacket packet) {
        checkWorld();
        // Rejects packets for another dimension or with negative fields. The startServerTick bound
        // keeps startServerTick + duration, which hud computes, from overflowing.
        if (world == null || !packet.dimension().equals(world.method_27983().method_29177()) || packet.generation() < 0L
                || packet.duration() < 0 || packet.startServerTick() < 0L
                || packet.startServerTick() > Long.MAX_VALUE - packet.duration()
                || packet.questionCount() < 0 || packet.questionCount() > 2) return;
        var old = STATES.get(packet.maid());
        // Only a strictly newer generation replaces a state, so duplicate and out-of-order packets
        // are dropped.
        if (old != null && old.packet.generation() >= packet.generation()) return;
        var entity = world.method_8469(packet.entityId());
        // An entity that is not loaded is still accepted, because tick gives it a grace period; a
        // loaded one must be a maid with the packet's UUID.
        if (entity != null && (!(entity instanceof EntityMaid) || !entity.method_5667().equals(packet.maid()))) return;
        if (STATES.size() >= 512 && old == null) return;
        // The entry, with its anchors and rain, is reused only when the entity id is unchanged.
        var next = old == null || old.packet.entityId() != packet.entityId() ? new Entry(packet) : old;
        // Reset the rain when the rain-cloud layer is new, gone or restarted.
        MoodVisualState.Snapshot p = old == null ? null : activeLayer(old.packet, MoodVisualState.Effect.SAD_RAIN_CLOUD, world.method_8510());
        MoodVisualState.Snapshot c = activeLayer(packet, MoodVisualState.Effect.SAD_RAIN_CLOUD, world.method_8510());
        // Example: if the old and new packet both have a rain layer starting at tick 500, drops
        // keep falling. If the new one starts at 620 or has no rain layer, all slots are freed and
        // a drop may spawn on the next tick.
        if (p == null || c == null || p.startServerTick() != c.startServerTick()) { java.util.Arrays.fill(next.rainAge, 12); next.nextRain = clientTick; }
        next.packet = packet; next.received = clientTick; next.resolved |= entity instanceof EntityMaid;
        STATES.put(packet.maid(), next);
    }

    /**
     * Marks the maid as visible in this frame when it is rendered in the world pass with an active,
     * close enough effect; returns whether its head anchor should be measured.
     */
    public static boolean wantsAnchors(EntityMaid maid, class_4597 buffer) {
        // Only renders between AFTER_SKY and AFTER_ENTITIES count. They must also go into the main
        // buffer source and use the projection stored at AFTER_SKY, within 1.0E-4, so draws of the
        // same maid with another buffer or projection do not mark it.
        if (!entityPass || !MoodVisualClientConfig.ENABLED.get() || !MaidSurfaceRenderSpace.worldPass() || maid.method_37908() != world
                || maid.method_5767() || !maid.method_5805() || buffer != class_310.method_1551().method_22940().method_23000()
                || !PROJECTION.equals(RenderSystem.getProjectionMatrix(), 1.0E-4F)) return false;
        var e = STATES.get(maid.method_5667());
        if (e == null || e.packet.entityId() != maid.method_5628() || !active(e)) return false;
        // 2304 is 48 squared, so maids more than 48 blocks from the camera are not marked; hud
        // labels this LOD off.
        if (class_310.method_1551().field_1773.method_19418().method_19326().method_1025(maid.method_19538()) > 2304.0) return false;
        mark(maid, e);
        return true;
    }
    private static void mark(EntityMaid maid, Entry e) {
        // A change of model, YSM flag, YSM model or texture discards the anchor and the rain, so
        // both are rebuilt for the new shape.
        if (!Objects.equals(e.model, maid.getModelId()) || e.ysm != maid.isYsmModel()
                || !Objects.equals(e.ysmModel, maid.getYsmModelId()) || !Objects.equals(e.ysmTexture, maid.getYsmModelTexture())) {
            e.head = null; e.anchorFrame = -1L; e.model = maid.getModelId(); e.ysm = maid.isYsmModel();
            e.ysmModel = maid.getYsmModelId(); e.ysmTexture = maid.getYsmModelTexture(); e.anchorTick = -100L;
            e.nextRain = clientTick + 3L; java.util.Arrays.fill(e.rainAge, 12);
        }
        e.visibleFrame = frame; e.visibleTick = clientTick;
        // Without a measured anchor in this frame, estimate the scale from the hitbox height.
        if (e.anchorFrame != frame) e.scale = class_3532.method_15363(maid.method_17682() / 1.5F, 0.6F, 1.4F);
    }
    public static void capture(EntityMaid maid, class_243 headTop, float scale, String backend) {
        var e = STATES.get(maid.method_5667());
        // Takes an anchor only for a maid marked in this frame, with finite coordinates no more
        // than 8 blocks (64 squared) from its position.
        if (e == null || e.visibleFrame != frame || headTop == null || !Double.isFinite(headTop.field_1352+headTop.field_1351+headTop.field_1350)
                || headTop.method_1025(maid.method_19538()) > 64.0 || !Float.isFinite(scale)) return;
        // A YSM maid only takes anchors from the YSM backend, and a YSM anchor of this frame is not overwritten.
        if (maid.isYsmModel() && !backend.equals("ysm")) return;
        if (e.anchorFrame == frame && e.backend.equals("ysm")) return;
        e.head = headTop; e.capturedPosition = maid.method_19538(); e.scale = class_3532.method_15363(scale, 0.6F, 1.4F); e.backend = backend; e.anchorFrame = frame; e.anchorTick = clientTick;
    }
    public static void captureMissing(EntityMaid maid) {
        var e = STATES.get(maid.method_5667());
        // Lets head fall back to the hitbox top when the maid was drawn this frame but no anchor
        // arrived.
        if (e != null && e.visibleFrame == frame && e.anchorFrame != frame) { e.head = null; e.anchorTick = -100L; }
    }

    /** Also marks maids through the generic living render event. */
    @SubscribeEvent
    public static void fallback(RenderLivingEvent.Post event) {
        if (event.getEntity() instanceof EntityMaid maid) wantsAnchors(maid, event.getMultiBufferSource());
    }

    /** Fresh measured anchor first, then a recent one moved with the maid, else the top of the hitbox. */
    static class_243 head(EntityMaid maid, Entry e, float partial) {
        // The first branch needs both the same frame and the same tick. The second shifts a recent
        // anchor by how far the maid moved since capture. Example: an anchor at (10, 65.8, 4)
        // taken with the maid at (10, 64, 4); one tick later the maid is at (10.2, 64, 4), giving
        // (10.2, 65.8, 4). An anchor older than 2 ticks, or a move of 0.5 blocks or more, falls to
        // the interpolated hitbox top.
        if (e.anchorFrame == frame && e.anchorTick == clientTick && e.head != null) return e.head;
        if (e.head != null && clientTick - e.anchorTick <= 2L && e.capturedPosition.method_1025(maid.method_19538()) < 0.25)
            return e.head.method_1019(maid.method_19538().method_1020(e.capturedPosition));
        return new class_243(class_3532.method_16436(partial, maid.field_6014, maid.method_23317()), class_3532.method_16436(partial, maid.field_6036, maid.method_23318()) + maid.method_17682(),
                class_3532.method_16436(partial, maid.field_5969, maid.method_23321()));
    }

    @SubscribeEvent
    public static void stage(RenderLevelStageEvent event) {
        checkWorld();
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_SKY) {
            // A frame starts here: the counter advances, and the projection is stored for the
            // comparison in wantsAnchors.
            frame++; entityPass = true; PROJECTION.set(RenderSystem.getProjectionMatrix());
        }
        else if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_ENTITIES) entityPass = false;
        else if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_PARTICLES && drawnFrame != frame) {
            // Draw at most once per frame.
            drawnFrame = frame;
            // drawnFrame is already set before this return, so a frame with nothing to draw is
            // still counted as drawn.
            if (world == null || !MoodVisualClientConfig.ENABLED.get() || STATES.isEmpty()) return;
            MoodVisualRenderer.draw(event, frame);
        } else if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_LEVEL) entityPass = false;
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        checkWorld();
        var mc = class_310.method_1551();
        // Nothing advances or expires while the game is paused.
        if (world == null || mc.method_1493()) return;
        clientTick++;
        var it = STATES.entrySet().iterator();
        while (it.hasNext()) {
            var e = it.next().getValue();
            var entity = world.method_8469(e.packet.entityId());
            // The entry's entity fails this test when it is missing, is not a maid with the
            // packet's UUID, or fails either liveness check.
            if (!(entity instanceof EntityMaid maid && maid.method_5667().equals(e.packet.maid()) && maid.method_5805() && !maid.method_31481())) {
                // A maid that was seen before is dropped at once; an unseen one gets a short grace period.
                if (e.resolved || clientTick - e.received > 40L) it.remove();
                continue;
            }
            e.resolved = true;
            // Inactive entries are kept until 100 ticks after the last packet, then removed.
            if (!active(e)) {
                if (clientTick - e.received > 100L) it.remove();
                continue;
            }
            // Each live drop falls faster as it ages. At age 1 it moves 0.0205 blocks, and at age
            // 12 it moves 0.037, after which its slot is free again.
            for (int i = 0; i < 8; i++) if (e.rainAge[i] < 12) { e.rainAge[i]++; e.rainY[i] -= 0.019 + e.rainAge[i] * 0.0015; }
            // Rain runs only while the rain layer is active, the maid was marked visible in the
            // last 2 ticks, it is not invisible, and it is within 32 blocks (1024 squared) of the
            // camera. Otherwise the drops are cleared and spawning waits 3 ticks.
            boolean rain = MoodVisualClientConfig.ENABLED.get() && activeLayer(e.packet, MoodVisualState.Effect.SAD_RAIN_CLOUD, world.method_8510()) != null && clientTick - e.visibleTick <= 2L && !maid.method_5767()
                    && mc.field_1773.method_19418().method_19326().method_1025(maid.method_19538()) <= 1024.0;
            if (!rain) { e.nextRain = clientTick + 3L; java.util.Arrays.fill(e.rainAge, 12); continue; }
            // One drop every 3 ticks, each living 12 ticks, keeps about four of the eight slots in
            // use.
            if (clientTick < e.nextRain) continue; e.nextRain = clientTick + 3L;
            // The cloud sits 0.33 × scale above the head anchor, for example 0.33 blocks at scale
            // 1.
            class_243 head = head(maid, e, 1.0F).method_1031(0.0, 0.45 * e.scale - 0.12 * e.scale, 0.0);
            for (int i = 0; i < 8; i++) if (e.rainAge[i] >= 12) {
                // Spawn one drop at a random point in the 0.28-block disc under the cloud.
                double angle = world.field_9229.method_43058() * Math.PI * 2.0, radius = Math.sqrt(world.field_9229.method_43058()) * 0.28 * e.scale;
                // Taking the square root of the random radius spreads drops evenly over the disc's
                // area instead of bunching them near the centre.
                e.rainX[i] = head.field_1352 + Math.cos(angle) * radius; e.rainY[i] = head.field_1351; e.rainZ[i] = head.field_1350 + Math.sin(angle) * radius;
                e.rainAge[i] = 0; break;
            }
        }
    }

    @SubscribeEvent
    public static void removed(EntityLeaveLevelEvent event) {
        // Removes the maid's state as soon as it leaves the current level.
        if (event.getLevel() == world) STATES.remove(event.getEntity().method_5667());
    }
    @SubscribeEvent public static void logout(ClientPlayerNetworkEvent.LoggingOut event) { clear(); }

    @SubscribeEvent
    public static void key(InputEvent.Key event) {
        // F8 toggles the overlay only while states exist and field_1755 is null. The DEBUG config
        // option shows the overlay regardless of this toggle.
        if (!STATES.isEmpty() && event.getKey() == GLFW.GLFW_KEY_F8 && event.getAction() == GLFW.GLFW_PRESS && class_310.method_1551().field_1755 == null) debug = !debug;
    }

    @SubscribeEvent
    public static void hud(RenderGuiEvent.Post event) {
        if ((!debug && !MoodVisualClientConfig.DEBUG.get()) || world == null) return;
        int y = 40; var mc = class_310.method_1551();
        for (var e : STATES.values()) {
            var p = e.packet;
            String s = p.effect() + " / " + p.reason() + " sad=" + (p.sosad() || p.tears()) + " sosad=" + p.sosad()
                    + " tears=" + p.tears() + " t=" + p.startServerTick() + ".."
                    + (p.duration() == 0 ? "∞" : p.startServerTick() + p.duration()) + " anchor=" + (e.anchorFrame == frame ? e.backend : "fallback") + " visible=" + (e.visibleFrame == frame)
                    + " layers=" + p.layers().size();
            var target = world.method_8469(p.entityId());
            double distance = target == null ? Double.POSITIVE_INFINITY : mc.field_1773.method_19418().method_19326().method_1025(target.method_19538());
            // Uses the same squared thresholds as the rest of the class: beyond 48 blocks the LOD
            // shows as off, and beyond 32 blocks as icon.
            s += " LOD=" + (distance > 2304.0 ? "off" : distance > 1024.0 ? "icon" : "full");
            event.getGuiGraphics().method_27535(mc.field_1772, class_2561.method_43470(s), 8, y, 0xC8E6FF); y += 10;
            // Lines start at y 40 and go down in steps of 10, so at most 11 entries are listed.
            if (y > 140) break;
        }
    }
}
