/*
 * Runs automatic grooming invitations from maids during their rest period. Each maid's serverTick
 * rolls, on a per-maid timer and a configured percent chance, whether to claim a free slot around
 * a nearby cushion that nobody but its owner rides. The maid then walks there, waits and announces
 * an invitation. Once per server tick, select picks one announced waiter per cushion and starts a
 * grooming session; onStarted dismisses the rest, and finish puts a maid into cooldown. Shared
 * static state lives in REST and REQUESTS (per maid) and GROUPS (per cushion), and detach keeps
 * slots and groups consistent.
 */
package com.github.QuadaNo.moreanimation.groom;

import com.github.QuadaNo.moreanimation.compat.animation.InteractionAnimationGuard;
import com.github.QuadaNo.moreanimation.compat.animation.MaidAnimationData;
import com.github.QuadaNo.moreanimation.compat.event.MaidInteractionEvent;
import com.github.QuadaNo.moreanimation.config.AutoGroomConfig;
import com.github.QuadaNo.moreanimation.platform.event.EntityLeaveLevelEvent;
import com.github.QuadaNo.moreanimation.platform.event.PlayerEvent;
import com.github.QuadaNo.moreanimation.platform.event.ServerStoppingEvent;
import com.github.QuadaNo.moreanimation.platform.event.ServerTickEvent;
import com.github.QuadaNo.moreanimation.platform.event.SubscribeEvent;
import com.github.tartaricacid.touhoulittlemaid.entity.chatbubble.implement.TextChatBubbleData;
import com.github.tartaricacid.touhoulittlemaid.entity.info.ServerCustomPackLoader;
import com.github.tartaricacid.touhoulittlemaid.entity.item.EntityChair;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.util.ParseI18n;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.class_11;
import net.minecraft.class_1297;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_4168;
import net.minecraft.class_5250;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class AutoGroomRequest {
    public static final double SEARCH = 12;
    public static final double OWNER_RANGE = 16;
    public static final double SLOT_RADIUS = 2.2;
    /**
     * APPROACH_TICKS limits the walk, WAIT_TICKS limits waiting after the invitation, SLOTS is the
     * number of positions around one cushion, and STABLE_TICKS is the settle time before
     * announcing.
     */
    public static final int APPROACH_TICKS = 160, WAIT_TICKS = 1800, SLOTS = 4, STABLE_TICKS = 10;
    public enum Phase { IDLE, APPROACHING, WAITING, GROOMING, COOLDOWN }
    public enum Result { GROOMING_COMPLETED, NOT_SELECTED, OWNER_ATTACKED, WAIT_TIMEOUT, PATH_FAILED, CUSHION_INVALID, REST_PERIOD_ENDED, CONFIG_DISABLED, SAFETY_CANCELLED }

    private static final Logger LOG = LogManager.getLogger();
    /**
     * Per-maid schedule: next is the earliest tick of the next chance roll, eligible is the end of
     * cooldown, and lastFinished of -1 means no attempt has finished yet. revision starts at -1,
     * so the first tick takes the reschedule branch unless the config revision is itself -1.
     */
    private static final class RestState { final EntityMaid maid; boolean inRest; long next, eligible, lastFinished = -1, revision = -1; Phase phase = Phase.IDLE; RestState(EntityMaid m) { maid = m; } }
    /**
     * One group per cushion, keyed by cushion UUID in GROUPS. position is taken at creation so
     * serverTick can notice the cushion being moved, and slots holds the UUIDs of maids that
     * claimed each position.
     */
    private static final class Group { final EntityChair chair; final UUID owner; final class_243 position; final UUID[] slots = new UUID[SLOTS]; Group(EntityChair c, UUID p) { chair = c; owner = p; position = c.method_19538(); } }
    /**
     * model is recorded at creation, so a later model change cancels the request. start drives the
     * approach timeout. arrived stays -1 until the goal is reached, and launching becomes true
     * once a session has been started.
     */
    private static final class Request { final EntityMaid maid; final Group group; final int slot; final class_243 goal; final String model; final long start; long arrived = -1; boolean announced, launching; Request(EntityMaid m, Group g, int s, class_243 goal) { maid = m; group = g; slot = s; this.goal = goal; model = GroomingSession.model(m); start = m.method_37908().method_8510(); } }
    private static final Map<UUID, RestState> REST = new HashMap<>();
    private static final Map<UUID, Request> REQUESTS = new HashMap<>();
    private static final Map<UUID, Group> GROUPS = new HashMap<>();

    /**
     * The identity check r.maid == m ignores a stale request whose UUID now belongs to a different
     * entity object, and a launching request no longer counts as controlling the maid.
     */
    public static boolean controls(EntityMaid m) { Request r = REQUESTS.get(m.method_5667()); return !m.method_37908().field_9236 && r != null && r.maid == m && !r.launching; }
    public static boolean restPeriod(EntityMaid m) { return m.getScheduleDetail() == class_4168.field_18595; }

    /**
     * Returns null when the maid has no owner UUID, no server, or the owner is not in the server's
     * player list.
     */
    private static class_3222 owner(EntityMaid m) { return m.method_6139() != null && m.method_5682() != null ? m.method_5682().method_3760().method_14602(m.method_6139()) : null; }
    /**
     * 256 is OWNER_RANGE squared, so the owner must be within 16 blocks of the maid.
     */
    private static boolean base(class_3222 p, EntityMaid m) { return p != null && GroomingSession.safe(p, m) && m.method_5858(p) <= 256; }
    /**
     * Beyond base, nothing else may be driving the maid: no grooming session, no movement control,
     * no animation at priority 40 or above, and the animation guard must be free.
     */
    private static boolean available(class_3222 p, EntityMaid m) { return base(p, m) && !GroomingSession.controls(m) && !MaidInteractionEvent.isMovementControlled(m) && MaidAnimationData.activePriority(m) < 40 && InteractionAnimationGuard.canAcquire(m); }
    /**
     * A chance of 0 counts as disabled, the same as the flag being off.
     */
    private static boolean enabled() { return AutoGroomConfig.snapshot().enabled() && AutoGroomConfig.snapshot().chance() > 0; }

    /**
     * Drives one maid's state machine each tick: it keeps the rest state in sync, advances an
     * existing request (approach, wait, announce, timeout), or, with no request, rolls for a new
     * attempt.
     */
    public static void serverTick(EntityMaid m) {
        if (!(m.method_37908() instanceof class_3218 level)) return;
        RestState state = REST.get(m.method_5667());
        // A different entity object under the same UUID makes the old record stale. Its request is
        // cancelled in the old entity's server level if it has one, otherwise in this level, and
        // the state is rebuilt.
        if (state != null && state.maid != m) { cancel(state.maid.method_37908() instanceof class_3218 l ? l : level, m.method_5667()); REST.remove(m.method_5667()); state = null; }
        // Dead or removed maids drop both their request and their schedule.
        if (!m.method_5805() || m.method_31481()) { cancel(level, m.method_5667()); REST.remove(m.method_5667()); return; }
        if (state == null) { state = new RestState(m); REST.put(m.method_5667(), state); }
        long now = level.method_8510();
        boolean rest = restPeriod(m);
        AutoGroomConfig.Snapshot config = AutoGroomConfig.snapshot();
        if (state.revision != config.revision()) {
            long old = state.revision; state.revision = config.revision();
            // The UUID hash spreads maids' first checks over 20 to 60 ticks. For example, a hash
            // with floorMod 41 equal to 7 gives next = now + 27, and floorMod keeps negative
            // hashes in 0..40.
            state.next = now + 20 + Math.floorMod(m.method_5667().hashCode(), 41);
            // 配置重载只重置“下一次尝试”，不清除已经完成的间隔，因此不能借此绕过冷却。
            state.eligible = state.lastFinished < 0 ? 0 : state.lastFinished + config.intervalTicks();
            LOG.info("[auto-groom-reschedule] maid={} oldRevision={} newRevision={} nextCheckIn={}", m.method_5667(), old, state.revision, state.next - now);
        } else if (rest && !state.inRest) state.next = now + 20 + Math.floorMod(m.method_5667().hashCode(), 41);
        // inRest is stored after the check above, so only the tick on which the rest period begins
        // reschedules the next roll.
        state.inRest = rest;
        // Cooldown ends lazily, on the first tick at or after eligible.
        if (state.phase == Phase.COOLDOWN && now >= state.eligible) state.phase = Phase.IDLE;
        Request r = REQUESTS.get(m.method_5667());
        if (r != null) {
            // Once launching, the grooming session owns the maid. This branch only ends the
            // request if the config is disabled, rest has ended, or the session no longer controls
            // the maid.
            if (r.launching) {
                if (!enabled() || !rest) finish(m, !enabled() ? Result.CONFIG_DISABLED : Result.REST_PERIOD_ENDED);
                else if (!GroomingSession.controls(m)) finish(m, Result.SAFETY_CANCELLED);
                return;
            }
            class_3222 p = owner(m); EntityChair c = r.group.chair;
            // Any change to the setup aborts the request: owner out of range, cushion removed,
            // cushion in another level, cushion moved more than 0.1 block (0.01 squared), cushion
            // over 16 blocks from the owner, model no longer the cushion, a rider other than the
            // owner, or a maid model change. Results are checked in order: disabled, then rest
            // ended, then cushion removed, otherwise safety cancel.
            if (!enabled() || !rest || !base(p, m) || c.method_31481() || c.method_37908() != level || c.method_19538().method_1025(r.group.position) > 0.01
                    || c.method_5858(p) > 256 || !c.getModelId().equals("touhou_little_maid:cushion") || c.method_5685().stream().anyMatch(e -> e != p) || !r.model.equals(GroomingSession.model(m))) {
                finish(m, !enabled() ? Result.CONFIG_DISABLED : !rest ? Result.REST_PERIOD_ENDED : c.method_31481() ? Result.CUSHION_INVALID : Result.SAFETY_CANCELLED); return;
            }
            // While approaching, the maid moves toward the goal; the move order is reissued every
            // 20 ticks of world time, and also on ticks when the navigation check passes.
            if (r.arrived < 0) {
                // Not arriving within APPROACH_TICKS (160) counts as a path failure and starts
                // cooldown.
                if (now - r.start > APPROACH_TICKS) { finish(m, Result.PATH_FAILED); return; }
                if (m.method_5707(r.goal) < 0.3 && m.method_24828()) {
                    // Yaw pointing from the goal to the cushion, from atan2(-dx, dz) in degrees.
                    // With the cushion straight along +z this gives 0; with the cushion along +x,
                    // atan2(-1, 0) gives -90.
                    float facing = (float) Math.toDegrees(Math.atan2(-(c.method_23317() - r.goal.field_1352), c.method_23321() - r.goal.field_1350));
                    if (!GroomingSession.beginWaiting(p, m, c, r.goal, facing)) {
                        cancel(level, m.method_5667());
                        return;
                    }
                    r.arrived = now; state.phase = Phase.WAITING;
                } else if (now % 20 == 0 || m.method_5942().method_6357())
                    m.method_5942().method_6337(r.goal.field_1352, r.goal.field_1351, r.goal.field_1350, 1.0);
            } else {
                // While waiting, the request is cancelled if waiting ends, the grooming animation
                // stops, or the maid drifts more than 0.3 block (0.09 squared) from the goal.
                if (!GroomingSession.waiting(m) || !MaidAnimationData.isActive(m, GroomingSession.ACTION) || m.method_19538().method_1025(r.goal) > 0.09) {
                    cancel(level, m.method_5667());
                    return;
                }
                if (!r.announced) {
                    // The maid has STABLE_TICKS + 50 = 60 ticks after arrival to become ready. It
                    // announces no sooner than 10 ticks after arrival.
                    if (now - r.arrived > STABLE_TICKS + 50) { cancel(level, m.method_5667()); return; }
                    if (now - r.arrived < STABLE_TICKS || !GroomingSession.waitReady(m)) return;
                    // arrived is reset to the announcement tick, so WAIT_TICKS (1800) counts from
                    // the invitation; select also uses this value as a tie-breaker.
                    r.announced = true; r.arrived = now; LOG.info("[auto-groom-request] maid={} cushion={} state=WAITING", m.method_5667(), c.method_5667());
                    // Picks one of six invitation lines, with keys suffixed 1 to 6.
                    class_5250 line = class_2561.method_43471("bubble.moreanimation.groom.invite." + (m.method_59922().method_43048(6) + 1));
                    m.getChatBubbleManager().addChatBubble(TextChatBubbleData.type2(line));
                    p.method_43496(class_2561.method_43469("message.moreanimation.maid_speech", new Object[]{name(m), line}));
                } else if (now - r.arrived >= WAIT_TICKS) finish(m, Result.WAIT_TIMEOUT);
                return;
            }
            return;
        }
        // A new attempt needs rest, the feature enabled, no grooming in progress, and both next
        // and eligible reached.
        if (!rest || !enabled() || state.phase == Phase.GROOMING || now < state.next || now < state.eligible) return;
        // next moves forward before the roll, so a failed chance roll waits a full interval before
        // trying again.
        state.next = now + config.intervalTicks(); class_3222 p = owner(m);
        // chance is a percentage, so a chance of 25 succeeds on rolls 0 to 24. A failed attempt is
        // finished as PATH_FAILED, which starts cooldown.
        if (available(p, m) && m.method_59922().method_43048(100) < config.chance() && !attempt(p, m)) finish(m, Result.PATH_FAILED);
    }

    /**
     * Collects cushions within 12 blocks of the maid (144 = SEARCH squared) and 16 of the owner
     * that have no rider other than the owner and are not busy, then tries them nearest first. An
     * existing group is reused only for the same owner and the same cushion object. Returns true
     * only once a request is registered and navigation has accepted the path.
     */
    static boolean attempt(class_3222 p, EntityMaid m) {
        if (!available(p, m)) return false;
        List<EntityChair> chairs = m.method_37908().method_8390(EntityChair.class, m.method_5829().method_1014(SEARCH),
                c -> !c.method_31481() && c.getModelId().equals("touhou_little_maid:cushion") && c.method_5858(m) <= 144 && c.method_5858(p) <= 256
                        && c.method_5685().stream().allMatch(e -> e == p) && !GroomingSession.chairBusy(c.method_5667()));
        chairs.sort(Comparator.comparingDouble(m::method_5858));
        for (EntityChair c : chairs) {
            Group g = GROUPS.get(c.method_5667());
            if (g != null && (!g.owner.equals(p.method_5667()) || g.chair != c)) continue;
            if (g == null) g = new Group(c, p.method_5667());
            for (int slot = 0; slot < SLOTS; slot++) {
                if (g.slots[slot] != null) continue;
                // Slots sit at the cushion's yaw plus 0, 90, 180 and 270 degrees, at radius 2.2.
                // With yaw 0, slot 1 has angle 90 and offset (0, 2.2) in x and z.
                double angle = Math.toRadians(c.method_36454() + slot * 90);
                class_243 desired = c.method_19538().method_1031(Math.cos(angle) * SLOT_RADIUS, 0, Math.sin(angle) * SLOT_RADIUS);
                class_243 goal = GroomingSession.findExit(m, desired);
                // The position found must stay within about 0.84 block of the desired spot (0.7
                // squared), be at least about 1.58 from the cushion (2.5 squared), and pass
                // waitingSpace.
                if (goal == null || goal.method_1025(desired) > 0.7 || goal.method_1025(c.method_19538()) < 2.5 || !waitingSpace(m, goal)) continue;
                boolean overlap = false;
                // Waiters on the same cushion must stand at least about 1.82 blocks apart (3.3
                // squared).
                for (Request other : REQUESTS.values()) if (other.group == g && other.goal.method_1025(goal) < 3.3) { overlap = true; break; }
                if (overlap) continue;
                class_11 path = m.method_5942().method_6348(class_2338.method_49638(goal), 0);
                if (path != null && path.method_21655()) {
                    // Group, slot and request are stored before the guard is acquired, so detach
                    // can undo all three if acquiring fails.
                    Request r = new Request(m, g, slot, goal); GROUPS.put(c.method_5667(), g); g.slots[slot] = m.method_5667(); REQUESTS.put(m.method_5667(), r);
                    if (!InteractionAnimationGuard.acquire(m, InteractionAnimationGuard.Kind.GROOM_WAITING)) { detach(r); return false; }
                    REST.computeIfAbsent(m.method_5667(), id -> new RestState(m)).phase = Phase.APPROACHING;
                    GroomingSession.clear(m);
                    // If navigation refuses the path, cancel finishes the request as
                    // SAFETY_CANCELLED and starts cooldown.
                    if (!m.method_5942().method_6334(path, 1.0)) { cancel((class_3218) m.method_37908(), m.method_5667()); return false; }
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean waitingSpace(EntityMaid m, class_243 pos) {
        // The maid's box at the goal must be free. Then nine probe points, spaced 0.55 apart and
        // 0.1 below the goal, must each sit on a block with a collision shape, no fluid, and none
        // of the five listed block types.
        if (!m.method_37908().method_8587(m, GroomingSession.box(pos, GroomingSession.WIDTH, GroomingSession.HEIGHT))) return false;
        for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) {
            class_2338 p = class_2338.method_49638(pos.method_1031(x * 0.55, -0.1, z * 0.55)); class_2680 s = m.method_37908().method_8320(p);
            if (s.method_26220(m.method_37908(), p).method_1110() || !s.method_26227().method_15769() || s.method_27852(class_2246.field_10092) || s.method_27852(class_2246.field_10029)
                    || s.method_27852(class_2246.field_17350) || s.method_27852(class_2246.field_23860) || s.method_27852(class_2246.field_27879)) return false;
        }
        return true;
    }

    @SubscribeEvent
    public static void select(ServerTickEvent.Post event) {
        // Iterates a copy because starting or cancelling sessions can change GROUPS. A group is
        // skipped unless its owner is online, riding this cushion, and neither the cushion nor the
        // owner is busy.
        for (Group g : new ArrayList<>(GROUPS.values())) {
            if (g.chair.method_5682() == null) continue;
            class_3222 p = g.chair.method_5682().method_3760().method_14602(g.owner);
            if (p == null || p.method_5854() != g.chair || GroomingSession.chairBusy(g.chair.method_5667()) || GroomingSession.playerBusy(g.owner)) continue;
            // Candidates are announced, not yet launching, in range and still waiting. They are
            // ordered by distance to the owner, then earliest announcement, then UUID. The first
            // successful start wins, and any candidate whose start fails is cancelled.
            for (Request r : REQUESTS.values().stream().filter(r -> r.group == g && r.announced && !r.launching && base(p, r.maid) && GroomingSession.waiting(r.maid)).sorted(Comparator.comparingDouble((Request r) -> r.maid.method_5858(p)).thenComparingLong(r -> r.arrived).thenComparing(r -> r.maid.method_5667())).toList()) {
                if (GroomingSession.startGroomingSession(p, r.maid, g.chair, GroomingSession.TriggerReason.AUTO_REQUEST)) { r.launching = true; break; }
                cancel(p.method_51469(), r.maid.method_5667());
            }
        }
    }

    /**
     * The chosen maid is detached but keeps the GROOMING phase until groomingFinished. Every other
     * request on the cushion ends as NOT_SELECTED, and maids that had already announced show a
     * jealous bubble naming the chosen maid.
     */
    public static void onStarted(class_3222 p, EntityMaid chosen, EntityChair c) {
        Group group = GROUPS.get(c.method_5667()); if (group == null || !group.owner.equals(p.method_5667())) return;
        class_2561 selectedName = name(chosen);
        for (Request r : new ArrayList<>(REQUESTS.values())) if (r.group == group) {
            if (r.maid == chosen) { detach(r); REST.get(chosen.method_5667()).phase = Phase.GROOMING; continue; }
            boolean jealous = r.announced; finish(r.maid, Result.NOT_SELECTED);
            if (jealous && r.maid.method_5805()) r.maid.getChatBubbleManager().addChatBubble(TextChatBubbleData.type2(class_2561.method_43469(
                    "bubble.moreanimation.groom.jealous." + (r.maid.method_59922().method_43048(6) + 1), new Object[]{selectedName})));
        }
    }

    /**
     * remove(key, value) drops only this exact request. The group leaves GROUPS once all its slots
     * are empty.
     */
    private static void detach(Request r) { REQUESTS.remove(r.maid.method_5667(), r); r.group.slots[r.slot] = null; if (Arrays.stream(r.group.slots).allMatch(Objects::isNull)) GROUPS.remove(r.group.chair.method_5667(), r.group); }
    /**
     * Acts only when the request's maid is in the given level.
     */
    public static void cancel(class_3218 level, UUID id) { Request r = REQUESTS.get(id); if (r != null && r.maid.method_37908() == level) finish(r.maid, Result.SAFETY_CANCELLED); }
    public static void groomingFinished(EntityMaid m) { RestState state = REST.get(m.method_5667()); if (state != null && (state.phase == Phase.GROOMING || REQUESTS.containsKey(m.method_5667()))) finish(m, Result.GROOMING_COMPLETED); }

    public static void finish(EntityMaid m, Result result) {
        // A launching request cancels the preparing session; otherwise the waiting state is
        // cleared and the animation guard is released.
        Request r = REQUESTS.get(m.method_5667()); if (r != null) { detach(r); if (r.launching) GroomingSession.cancelPreparing(m); else { GroomingSession.cancelWaiting(m); GroomingSession.clear(m); InteractionAnimationGuard.release(m.method_5667()); } }
        RestState state = REST.get(m.method_5667()); if (state == null) return;
        // Every result starts a cooldown of intervalTicks from now. CONFIG_DISABLED sets next to
        // Long.MAX_VALUE, so no roll happens until a config revision change or a new rest period
        // resets next.
        long now = m.method_37908().method_8510(); state.lastFinished = now; state.eligible = now + AutoGroomConfig.snapshot().intervalTicks();
        state.next = result == Result.CONFIG_DISABLED ? Long.MAX_VALUE : state.eligible; state.phase = Phase.COOLDOWN;
        LOG.info("[auto-groom-finish] maid={} result={} nextEligibleIn={}", m.method_5667(), result, state.eligible - now);
    }

    public static void attacked(EntityMaid m, class_1297 attacker) {
        if (!(m.method_37908() instanceof class_3218 level)) return; Request r = REQUESTS.get(m.method_5667());
        if (r != null && !r.launching) {
            // The rejected feedback plays only when the maid was waiting and the attacker is its
            // owner; any other hit is a plain safety cancel.
            boolean feedback = GroomingSession.waiting(m) && attacker != null && attacker.method_5667().equals(m.method_6139());
            finish(m, feedback ? Result.OWNER_ATTACKED : Result.SAFETY_CANCELLED);
            if (feedback && m.method_5805()) { MaidAnimationData.requestBody(m, "CLEANTAIL", 55, 40, false); MaidAnimationData.temporaryExpression(m, "sosad"); m.getChatBubbleManager().addTextChatBubble("bubble.moreanimation.groom.rejected." + (m.method_59922().method_43048(6) + 1)); }
        }
    }

    /**
     * Uses the model's display name first, then a custom name, then the entity display name, and
     * finally the generic maid translation key.
     */
    static class_2561 name(EntityMaid m) {
        class_2561 model = m.isYsmModel() ? m.getYsmModelName() : ServerCustomPackLoader.SERVER_MAID_MODELS.getInfo(m.getModelId())
                .map(info -> ParseI18n.parse(info.getName())).orElse(class_2561.method_43473());
        if (readable(model)) return model;
        if (m.method_16914() && readable(m.method_5797())) return m.method_5797();
        class_2561 display = m.method_5476();
        return readable(display) ? display : class_2561.method_43471("entity.touhou_little_maid.maid");
    }

    private static boolean readable(class_2561 n) {
        String text = n.getString();
        // Rejects blank text, strings containing slashes or colons, untranslated keys starting
        // with "entity.", and 36-character hex-and-dash strings shaped like UUIDs.
        return !text.isBlank() && !text.contains("/") && !text.contains(":") && !text.startsWith("entity.")
                && !text.matches("[0-9a-fA-F-]{36}");
    }

    private static void removed(class_1297 e) {
        if (!(e.method_37908() instanceof class_3218 level)) return;
        // Cancels every request whose maid, cushion or owner is the removed entity. Iterating a
        // copy keeps this valid while finish edits REQUESTS.
        for (Request r : new ArrayList<>(REQUESTS.values())) if (r.maid == e || r.group.chair == e || r.group.owner.equals(e.method_5667())) cancel(level, r.maid.method_5667());
        if (e instanceof EntityMaid) REST.remove(e.method_5667());
    }
    @SubscribeEvent public static void leave(EntityLeaveLevelEvent e) { removed(e.getEntity()); }
    @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent e) { removed(e.getEntity()); }
    /**
     * On server stop, every request is cancelled in its maid's level and all maps are cleared.
     */
    @SubscribeEvent public static void stop(ServerStoppingEvent e) { for (Request r : new ArrayList<>(REQUESTS.values())) cancel((class_3218) r.maid.method_37908(), r.maid.method_5667()); REST.clear(); GROUPS.clear(); }

}
