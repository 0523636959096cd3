/*
 * Keeps per-dimension, per-maid mood visual state on the server and sends it to tracking players
 * as MoodVisualPacket. serverTick is the per-tick entry: it refreshes the sad sources and
 * expression sources, advances MoodVisualState, publishes on change, then runs the wake,
 * owner-item and maid-hand edge detectors. trigger, stopEffects and expressionStarted let event
 * code start or stop one-shot effects through the same Entry. Each publish stamps a new value from
 * the shared serial counter. Entries are dropped on leave, death, level unload and server stop,
 * and owner-observation fields are reset on logout or dimension change.
 */
package com.github.QuadaNo.moreanimation.moodvfx;

import com.github.QuadaNo.moreanimation.compat.animation.GameLostAnimation;
import com.github.QuadaNo.moreanimation.compat.animation.InteractionAnimationGuard;
import com.github.QuadaNo.moreanimation.compat.animation.MaidAnimationData;
import com.github.QuadaNo.moreanimation.compat.event.BrokenLegEvent;
import com.github.QuadaNo.moreanimation.compat.event.CryingEvent;
import com.github.QuadaNo.moreanimation.compat.event.EmotionStatusEvents;
import com.github.QuadaNo.moreanimation.compat.event.HugAnimationEvent;
import com.github.QuadaNo.moreanimation.compat.event.ItemInteractionMoodEvent;
import com.github.QuadaNo.moreanimation.compat.event.LeanLookEvent;
import com.github.QuadaNo.moreanimation.compat.event.MaidInteractionEvent;
import com.github.QuadaNo.moreanimation.compat.event.StandingHandEvent;
import com.github.QuadaNo.moreanimation.groom.GroomingSession;
import com.github.QuadaNo.moreanimation.platform.PacketDistributor;
import com.github.QuadaNo.moreanimation.platform.PersistentData;
import com.github.QuadaNo.moreanimation.platform.event.EntityLeaveLevelEvent;
import com.github.QuadaNo.moreanimation.platform.event.LevelEvent;
import com.github.QuadaNo.moreanimation.platform.event.LivingDeathEvent;
import com.github.QuadaNo.moreanimation.platform.event.PlayerEvent;
import com.github.QuadaNo.moreanimation.platform.event.ServerStoppingEvent;
import com.github.QuadaNo.moreanimation.platform.event.SubscribeEvent;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.entity.task.TaskIdle;
import com.github.tartaricacid.touhoulittlemaid.entity.task.meal.DefaultMaidHealSelfMeal;
import com.github.tartaricacid.touhoulittlemaid.entity.task.meal.DefaultMaidHomeMeal;
import com.github.tartaricacid.touhoulittlemaid.entity.task.meal.DefaultMaidWorkMeal;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_4140;
import net.minecraft.class_4168;
import net.minecraft.class_5321;
import net.minecraft.class_9334;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** 服务端心情表现状态总管：按维度和女仆记录表现状态并同步给客户端。 */
public final class MoodVisualController {
    private static final Logger LOGGER = LogManager.getLogger();
    /**
     * Two-level map keyed first by dimension key, then by maid UUID. entry creates inner maps on
     * demand, and clear removes an inner map once it is empty.
     */
    private static final Map<class_5321<class_1937>, Map<UUID, Entry>> LEVELS = new HashMap<>();
    /**
     * Shared counter that only grows, bumped by publish and by the reset packet in clear, so every
     * sent packet gets a distinct generation.
     */
    private static long serial;
    /**
     * Persistent-data key holding the day index of the last wake-up sunny effect, so tickWake
     * fires it at most once per day.
     */
    private static final String LAST_WAKE_DAY = "moreanimation_mood_last_wake_day";
    /**
     * Ticks between owner-item symbols; after a symbol at tick 100, the next may start at tick
     * 140.
     */
    private static final int ITEM_SYMBOL_COOLDOWN = 40;
    /**
     * Ticks between food-switch expression reactions in tickOwnerItem.
     */
    private static final int FOOD_REACTION_COOLDOWN = 60;

    /** 女仆能观察到拥有者持物的最大距离。 */
    public static final double OWNER_FOOD_OBSERVE_RANGE = 6D;
    private MoodVisualController() {}

    /**
     * Per-maid record. The was* flags hold the previous tick's observations so the tick methods
     * can detect rising edges. entityId lets entry and find discard a record left by an earlier
     * entity with the same UUID.
     */
    private static final class Entry {
        final int entityId;
        final MoodVisualState state;
        long generation;
        boolean sosad;
        boolean tears;
        boolean wasSleeping;
        UUID observedOwner;
        /**
         * Long.MIN_VALUE marks "never processed", so the first serverTick at any real tick passes
         * the once-per-tick check.
         */
        long lastLogicTick = Long.MIN_VALUE;
        /**
         * Tick of the last owner observation. After a reset, Long.MIN_VALUE makes lastObservation
         * + 1 miss any real tick, so the next sighting is not continuous.
         */
        long lastObservation = Long.MIN_VALUE;
        long nextItemSymbolTick;
        long nextFoodReactionTick;
        boolean wasTempting;
        boolean wasBlacklist;
        boolean wasCake;
        boolean wasSurprising;
        /**
         * Set when the owner switches from tempting to blacklisted food during one continuous
         * observation; suppressHeldRefuse reads it only on the same tick.
         */
        boolean suppressHeldRefuse;
        boolean anyBlacklisted;
        /**
         * Expression start of the last surprise that already produced an exclamation, so one
         * chijing start yields one symbol.
         */
        long lastSurpriseStart = Long.MIN_VALUE;

        Entry(EntityMaid maid) {
            entityId = maid.method_5628();
            // State is seeded with the creation tick and the UUID hash code.
            state = new MoodVisualState(maid.method_37908().method_8510(), maid.method_5667().hashCode());
            // Starting from the current sleeping flag means a maid already awake at creation is
            // not treated as just woken.
            wasSleeping = maid.method_6113();
        }
    }

    /** 服务端更新心情表现状态；同一游戏刻内只处理一次。 */
    public static void serverTick(EntityMaid maid) {
        // Only levels that are class_3218 are processed; any other level returns with no state
        // change.
        if (!(maid.method_37908() instanceof class_3218)) {
            return;
        }
        // A maid that fails method_5805 or passes method_31481 drops its entry and sends a reset
        // packet instead of updating.
        if (!maid.method_5805() || maid.method_31481()) {
            clear(maid);
            return;
        }
        Entry entry = entry(maid);
        long now = maid.method_37908().method_8510();
        // Stops a second update in the same tick, for example when tracking calls serverTick after
        // the maid already ticked.
        if (entry.lastLogicTick == now) {
            return;
        }
        entry.lastLogicTick = now;
        boolean sosad = MaidAnimationData.isSosadLogicallyActive(maid);
        boolean tears = CryingEvent.hasActiveSources(maid);
        // Compared before overwriting, so a flip in either sad source forces a publish even when
        // MoodVisualState reports no change.
        boolean sourcesChanged = entry.sosad != sosad || entry.tears != tears;
        entry.sosad = sosad;
        entry.tears = tears;
        boolean sad = sosad || tears;
        // Random eligibility is checked only when the maid is not sad and the state asks for it,
        // which avoids evaluating the long randomEligible chain otherwise.
        boolean idle = !sad && entry.state.needsRandomEligibility(now) && randomEligible(maid);
        boolean stateChanged = syncExpressionSources(maid, entry, now);
        // Passes the config toggle, the chance percent and the maid's random source (as a bound
        // method reference) into the state update.
        stateChanged |= entry.state.update(now, sad, idle,
                MoodVisualConfig.ENABLE_RANDOM_MOOD_VISUALS.get(),
                MoodVisualConfig.RANDOM_MOOD_VISUAL_CHANCE_PERCENT.get(),
                maid.method_59922()::method_43048);
        if (stateChanged || sourcesChanged) {
            publish(maid, entry);
            LOGGER.debug("[mood-vfx] 女仆={} 效果={} 原因={} sosad={} 流泪={} 开始={} 持续={} 版本={}",
                    maid.method_5667(), entry.state.effect(), entry.state.reason(), sosad, tears,
                    entry.state.startServerTick(), entry.state.duration(), entry.generation);
        }
        // The edge detectors run after publishing; they call trigger themselves, and trigger
        // publishes again if anything starts.
        tickWake(maid, entry);
        tickOwnerItem(maid, entry, now);
        tickMaidHands(maid, entry);
    }

    /**
     * Returns the stored entry, or replaces it when it is missing or its entityId differs. For
     * example, a maid reloaded under the same UUID with id 57 instead of 12 gets a fresh Entry
     * with cleared edge flags.
     */
    private static Entry entry(EntityMaid maid) {
        Map<UUID, Entry> entries = LEVELS.computeIfAbsent(maid.method_37908().method_27983(), ignored -> new HashMap<>());
        Entry entry = entries.get(maid.method_5667());
        if (entry == null || entry.entityId != maid.method_5628()) {
            entry = new Entry(maid);
            entries.put(maid.method_5667(), entry);
        }
        return entry;
    }

    private static void publish(EntityMaid maid, Entry entry) {
        // Takes the next serial value (serial 41 gives generation 42), then sends the packet to
        // every player tracking the maid.
        entry.generation = ++serial;
        PacketDistributor.sendToPlayersTrackingEntity(maid, packet(maid, entry));
    }

    /** 服务端事件触发一次性表现；以服务端游戏刻作为起点。 */
    public static boolean trigger(EntityMaid maid, MoodVisualState.Effect effect, MoodVisualState.Reason reason) {
        // Returns false without touching any state for other levels or for dead or removed maids.
        if (!(maid.method_37908() instanceof class_3218) || !maid.method_5805() || maid.method_31481()) {
            return false;
        }
        Entry entry = entry(maid);
        // Performs the same source refresh as serverTick, so an event fired between ticks
        // publishes the current sad flags along with its effect.
        boolean sourcesChanged = entry.sosad != MaidAnimationData.isSosadLogicallyActive(maid)
                || entry.tears != CryingEvent.hasActiveSources(maid);
        entry.sosad = MaidAnimationData.isSosadLogicallyActive(maid);
        entry.tears = CryingEvent.hasActiveSources(maid);
        boolean sad = entry.sosad || entry.tears;
        long now = maid.method_37908().method_8510();
        boolean changed = syncExpressionSources(maid, entry, now);
        // Random visuals are disabled here (idle false, chance 0), so an event-driven update
        // cannot start a random effect.
        changed |= entry.state.update(now, sad, false, false, 0, maid.method_59922()::method_43048);
        // started reports whether MoodVisualState accepted the one-shot effect; wrappers such as
        // handPushed return it to their callers.
        boolean started = entry.state.trigger(effect, reason, now);
        if (changed || started || sourcesChanged) {
            publish(maid, entry);
        }
        return started;
    }

    /** 停止当前一次性表现并取消待处理的问号反应。 */
    public static void stopEffects(EntityMaid maid) {
        if (!(maid.method_37908() instanceof class_3218) || !maid.method_5805() || maid.method_31481()) {
            return;
        }
        Entry entry = entry(maid);
        entry.sosad = MaidAnimationData.isSosadLogicallyActive(maid);
        entry.tears = CryingEvent.hasActiveSources(maid);
        syncExpressionSources(maid, entry, maid.method_37908().method_8510());
        // Stops the running effect, passing the current sad flag to the state.
        entry.state.stop(maid.method_37908().method_8510(), entry.sosad || entry.tears);
        // Any pending question reaction held by ItemInteractionMoodEvent is cancelled along with
        // the stop.
        ItemInteractionMoodEvent.cancelPendingQuestion(maid);
        // Publishes unconditionally, so clients receive the stop even when nothing reported a
        // change.
        publish(maid, entry);
    }

    /** 表情开始时同步逻辑表情；吃惊表情每次开始只触发一次感叹号。 */
    public static void expressionStarted(EntityMaid maid, String expression) {
        if (!(maid.method_37908() instanceof class_3218) || !maid.method_5805() || maid.method_31481()) {
            return;
        }
        Entry entry = entry(maid);
        long now = maid.method_37908().method_8510();
        boolean changed = syncExpressionSources(maid, entry, now);
        // An exclamation fires only when the expression start differs from the last recorded one;
        // repeated calls for the same chijing start add no second symbol.
        if ("chijing".equals(expression) && entry.lastSurpriseStart != MaidAnimationData.expressionStart(maid)) {
            entry.lastSurpriseStart = MaidAnimationData.expressionStart(maid);
            changed |= entry.state.trigger(MoodVisualState.Effect.EXCLAMATION, MoodVisualState.Reason.EXPRESSION_STARTED, now);
        }
        if (changed) {
            publish(maid, entry);
        }
    }

    private static boolean syncExpressionSources(EntityMaid maid, Entry entry, long now) {
        // Folds four expression names into two flags (veryangry or huoda, then wuyu or nanshou)
        // and returns whether the state changed.
        return entry.state.expressions(now,
                MaidAnimationData.isExpressionLogicallyActive(maid, "veryangry") || MaidAnimationData.isExpressionLogicallyActive(maid, "huoda"),
                MaidAnimationData.isExpressionLogicallyActive(maid, "wuyu") || MaidAnimationData.isExpressionLogicallyActive(maid, "nanshou"));
    }

    public static void ownerAttackMilestone(EntityMaid maid) { trigger(maid, MoodVisualState.Effect.ANGER, MoodVisualState.Reason.OWNER_ATTACK_COUNTER); }
    public static void foodConsumed(EntityMaid maid) { trigger(maid, MoodVisualState.Effect.SUNNY_RAINBOW, MoodVisualState.Reason.MAID_EAT); }
    public static void headPatted(EntityMaid maid) { trigger(maid, MoodVisualState.Effect.SUNNY_RAINBOW, MoodVisualState.Reason.HEAD_PAT); }
    /**
     * Returns whether the question effect actually started.
     */
    public static boolean handPushed(EntityMaid maid) { return trigger(maid, MoodVisualState.Effect.QUESTION, MoodVisualState.Reason.HAND_PUSH); }
    /**
     * Automatic blankets give a sunny rainbow, and manual blankets give an exclamation.
     */
    public static void blanketCreated(EntityMaid maid, boolean automatic) { trigger(maid, automatic ? MoodVisualState.Effect.SUNNY_RAINBOW : MoodVisualState.Effect.EXCLAMATION, automatic ? MoodVisualState.Reason.AUTO_BLANKET : MoodVisualState.Reason.MANUAL_BLANKET); }
    public static void ownerFinishedEating(EntityMaid maid, class_1799 beforeFood) {
        // Ignores empty stacks and stacks without the class_9334.field_50075 component. Otherwise,
        // blacklisted food gives a question and any other food an exclamation.
        if (beforeFood.method_7960() || beforeFood.method_57824(class_9334.field_50075) == null) return;
        trigger(maid, isBlacklistedFood(beforeFood) ? MoodVisualState.Effect.QUESTION
                : MoodVisualState.Effect.EXCLAMATION, MoodVisualState.Reason.OWNER_FINISHED_EATING);
    }
    /** 以空表现触发一次，只同步当前悲伤与表情来源状态。 */
    public static void captureCryingForComfort(EntityMaid maid) { trigger(maid, MoodVisualState.Effect.NONE, MoodVisualState.Reason.NONE); }
    /** 以空表现触发一次，只同步当前悲伤与表情来源状态。 */
    public static void cryingComforted(EntityMaid maid) { trigger(maid, MoodVisualState.Effect.NONE, MoodVisualState.Reason.NONE); }
    private static void tickMaidHands(EntityMaid maid, Entry entry) {
        // Checks both hands with MaidFoodRules. nanshou is requested only on the tick the hands
        // change from holding no blacklisted food to holding some, not on every tick while it is
        // held.
        boolean any = MaidFoodRules.isBlacklistedFood(maid, maid.method_6047())
                || MaidFoodRules.isBlacklistedFood(maid, maid.method_6079());
        boolean entered = any && !entry.anyBlacklisted;
        entry.anyBlacklisted = any;
        if (entered) MaidAnimationData.requestEventExpression(maid, "nanshou", "BLACKLIST_HAND");
    }

    private static void tickWake(EntityMaid maid, Entry entry) {
        boolean sleeping = maid.method_6113();
        // Requires the sleeping-to-awake edge, no suppression by EmotionStatusEvents, a null
        // method_5968, no class_4140.field_22355 memory, and field_6235 at zero.
        if (entry.wasSleeping && !sleeping && !EmotionStatusEvents.suppressWakeSunny(maid)
                && maid.method_5968() == null && !maid.method_18868().method_18896(class_4140.field_22355)
                && maid.field_6235 == 0) {
            // floorDiv by 24000 gives the day index: 47999 is day 1 and 48000 is day 2, and -1
            // gives day -1 rather than 0.
            long day = Math.floorDiv(maid.method_37908().method_8532(), 24000L);
            class_2487 data = PersistentData.get(maid);
            // Because the day lives in the maid's persistent data, a recreated entry still cannot
            // fire a second wake effect on the same day.
            if (!data.method_10545(LAST_WAKE_DAY) || data.method_10537(LAST_WAKE_DAY) != day) {
                data.method_10544(LAST_WAKE_DAY, day);
                trigger(maid, MoodVisualState.Effect.SUNNY_RAINBOW, MoodVisualState.Reason.WAKE_DAILY);
            }
        }
        // Updated on every tick, including when the effect is skipped, so one wake-up is counted
        // as a single edge.
        entry.wasSleeping = sleeping;
    }

    public static boolean isBlacklistedFood(class_1799 stack) {
        // True for a non-empty stack with the class_9334.field_50075 component that fails at least
        // one of the work, home and heal meal checks. A stack passing all three checks is not
        // blacklisted.
        return !stack.method_7960() && stack.method_57824(class_9334.field_50075) != null
                && (!DefaultMaidWorkMeal.isWorkMeal(stack) || !DefaultMaidHomeMeal.isHomeMeal(stack)
                || !DefaultMaidHealSelfMeal.isHealMeal(stack));
    }

    /** 拥有者在观察距离内、对女仆可见且在女仆活动范围内时才能被观察。 */
    public static boolean canObserveOwner(EntityMaid maid, class_1657 owner) {
        // Needs both entities alive and in the same level, method_6171 true, the owner within
        // OWNER_FOOD_OBSERVE_RANGE, the owner position accepted by method_18407, and the owner
        // found in the class_4140.field_18442 memory. An absent memory yields false.
        return maid.method_5805() && !maid.method_31481() && owner.method_5805()
                && maid.method_37908() == owner.method_37908() && maid.method_6171(owner)
                && owner.method_24516(maid, OWNER_FOOD_OBSERVE_RANGE) && maid.method_18407(owner.method_24515())
                && Boolean.TRUE.equals(maid.method_18868().method_18904(class_4140.field_18442)
                .map(visible -> visible.method_38972(owner)).orElse(false));
    }

    /** 判断醒着的女仆能否看到 6 格内的拥有者。 */
    public static boolean canObserveFoodOwner(EntityMaid maid, class_3222 owner) {
        // Compares squared distance against 6 * 6 = 36, so an owner exactly 6 blocks away still
        // counts. Also rejects sleeping maids and owners for whom method_7325 is true.
        return maid.method_5805() && !maid.method_31481() && !maid.method_6113()
                && owner.method_5805() && !owner.method_7325() && maid.method_37908() == owner.method_37908()
                && maid.method_6171(owner) && owner.method_5858(maid) <= OWNER_FOOD_OBSERVE_RANGE * OWNER_FOOD_OBSERVE_RANGE
                && maid.method_18407(owner.method_24515()) && maid.method_6057(owner);
    }

    /**
     * Gate for owner-item reactions. Health must be at least 30% of max (6 of 20 passes) and the
     * active animation priority at most 10.
     */
    private static boolean ordinaryReactionAllowed(EntityMaid maid) {
        return !maid.method_6113() && maid.method_5968() == null
                && !maid.method_18868().method_18896(class_4140.field_22355) && maid.field_6235 == 0
                && !BrokenLegEvent.isMovementSlowed(maid) && maid.animationId == 0 && !maid.method_6115()
                && !maid.field_6252 && !maid.method_5765() && !maid.method_5782()
                && maid.method_6032() >= maid.method_6063() * 0.3F && MaidAnimationData.activePriority(maid) <= 10
                && !MaidAnimationData.isTailInteractionActive(maid) && !MaidAnimationData.isFaceInteractionActive(maid)
                && !InteractionAnimationGuard.protectedMaid(maid) && !StandingHandEvent.controls(maid)
                && !GroomingSession.controls(maid) && !MaidInteractionEvent.isMovementControlled(maid)
                && !HugAnimationEvent.isHandHoldConflict(maid) && !GameLostAnimation.isRestrained(maid);
    }

    private static void tickOwnerItem(EntityMaid maid, Entry entry, long now) {
        // Without an observable class_1657 owner, every observation field resets, so the next
        // sighting starts with fresh edges.
        if (!(maid.method_35057() instanceof class_1657 owner) || !canObserveOwner(maid, owner)) {
            entry.observedOwner = null;
            entry.lastObservation = Long.MIN_VALUE;
            entry.wasSurprising = false;
            entry.wasCake = false;
            entry.wasBlacklist = false;
            entry.wasTempting = false;
            entry.suppressHeldRefuse = false;
            return;
        }
        // Continuous only if the same owner was observed on the directly preceding tick.
        // Observations at 100 and then 101 are continuous; a gap to 103 is not.
        boolean continuous = owner.method_5667().equals(entry.observedOwner) && now == entry.lastObservation + 1L;
        boolean tempting = LeanLookEvent.isTempting(maid, owner);
        boolean blacklist = isBlacklistedFood(owner.method_6047());
        boolean cake = owner.method_6047().method_31574(class_1802.field_17534);
        boolean surprising = owner.method_6047().method_31574(class_1802.field_8626) || owner.method_6047().method_31574(class_1802.field_8056);
        // An edge fires when a condition holds now and either it did not hold last tick or
        // continuity was broken.
        boolean surpriseEdge = surprising && (!continuous || !entry.wasSurprising);
        // The switch requires that the owner was tempting and not blacklisted last tick, and is
        // blacklisted now, all within one continuous observation.
        boolean switchedToBlacklist = continuous && entry.wasTempting && !entry.wasBlacklist && blacklist;
        boolean blacklistEdge = blacklist && (!continuous || !entry.wasBlacklist);
        boolean cakeEdge = cake && (!continuous || !entry.wasCake);
        // Suppression lasts only while blacklisted food stays continuously observed; it is set on
        // the switch tick in the next step.
        if (!continuous || !blacklist) entry.suppressHeldRefuse = false;
        if (switchedToBlacklist) entry.suppressHeldRefuse = true;
        // The flags are saved before the reaction gates, so edges are consumed even when the maid
        // cannot react this tick.
        entry.observedOwner = owner.method_5667();
        entry.lastObservation = now;
        entry.wasTempting = tempting;
        entry.wasBlacklist = blacklist;
        entry.wasCake = cake;
        entry.wasSurprising = surprising;
        // The surprise expression request sits before ordinaryReactionAllowed, so it goes out even
        // when other reactions are blocked.
        if (surpriseEdge) MaidAnimationData.requestEventExpression(maid, "chijing", "OWNER_SURPRISE_ITEM");
        if (!ordinaryReactionAllowed(maid)) return;
        if (switchedToBlacklist) {
            // The cooldown is claimed before the stored-expression check, so a switch blocked by
            // an existing expression still starts the 60-tick wait.
            if (now < entry.nextFoodReactionTick) return;
            entry.nextFoodReactionTick = now + FOOD_REACTION_COOLDOWN;
            // Skips the reaction when the maid's persistent moreanimation_expression string is not
            // empty.
            if (!PersistentData.get(maid).method_10558("moreanimation_expression").isEmpty()) return;
            // Picks chooseAutomaticAnger half the time (veryangry and huoda are then 25% each
            // overall), and wuyu otherwise.
            String reaction = maid.method_59922().method_43056() ? chooseAutomaticAnger(maid) : "wuyu";
            MaidAnimationData.requestEventExpression(maid, reaction, "OWNER_FOOD_SWITCH");
            // A switch tick never also produces a question or exclamation symbol.
            return;
        }
        // The blacklist edge wins over the cake edge when both occur. A symbol at tick 200 blocks
        // new symbols until tick 240.
        if (now >= entry.nextItemSymbolTick && (blacklistEdge || cakeEdge)) {
            entry.nextItemSymbolTick = now + ITEM_SYMBOL_COOLDOWN;
            trigger(maid, blacklistEdge ? MoodVisualState.Effect.QUESTION : MoodVisualState.Effect.EXCLAMATION,
                    blacklistEdge ? MoodVisualState.Reason.OWNER_BLACKLIST : MoodVisualState.Reason.OWNER_CAKE);
        }
    }

    /** 50%: veryangry/huoda。 */
    public static String chooseAutomaticAnger(EntityMaid maid) {
        // Two independent coin flips in callers compound; this call alone is 50/50.
        return maid.method_59922().method_43056() ? "veryangry" : "huoda";
    }

    public static boolean randomEligible(EntityMaid maid) {
        // Stricter than ordinaryReactionAllowed: it also needs method_5816 false,
        // method_5942().method_6357() true, method_37268 of method_18798 at most 0.0009, and
        // either a TaskIdle task or a schedule detail other than class_4168.field_18596.
        return maid.method_5805() && !maid.method_31481() && !maid.method_6113() && maid.method_5968() == null
                && !maid.method_18868().method_18896(class_4140.field_22355) && maid.field_6235 == 0
                && maid.method_6032() >= maid.method_6063() * 0.3F
                && !BrokenLegEvent.isMovementSlowed(maid) && !maid.method_6115() && !maid.field_6252
                && maid.animationId == 0 && !maid.method_5816() && !maid.method_5765()
                && (maid.getTask() instanceof TaskIdle
                || maid.getScheduleDetail() != class_4168.field_18596)
                && maid.method_5942().method_6357() && maid.method_18798().method_37268() <= 0.0009D
                && MaidAnimationData.activePriority(maid) <= 10
                && !MaidAnimationData.isTailInteractionActive(maid)
                && !MaidAnimationData.isFaceInteractionActive(maid)
                && !InteractionAnimationGuard.protectedMaid(maid)
                && !StandingHandEvent.controls(maid)
                && !GroomingSession.controls(maid)
                && !MaidInteractionEvent.isMovementControlled(maid)
                && !HugAnimationEvent.isHandHoldConflict(maid)
                && !GameLostAnimation.isRestrained(maid);
    }

    public static boolean suppressHeldRefuse(EntityMaid maid) {
        Entry entry = find(maid);
        // True only on the tick of the latest observation, so a flag left from an owner who is no
        // longer observed suppresses nothing.
        return entry != null && entry.suppressHeldRefuse && entry.lastObservation == maid.method_37908().method_8510();
    }

    private static void clearOwner(UUID owner) {
        // Walks every dimension and resets the observation fields of entries watching this owner,
        // matching the reset in tickOwnerItem.
        for (Map<UUID, Entry> entries : LEVELS.values()) {
            for (Entry entry : entries.values()) {
                if (!owner.equals(entry.observedOwner)) continue;
                entry.observedOwner = null;
                entry.lastObservation = Long.MIN_VALUE;
                entry.wasSurprising = false;
                entry.wasCake = false;
                entry.wasBlacklist = false;
                entry.wasTempting = false;
                entry.suppressHeldRefuse = false;
            }
        }
    }

    /**
     * Logging out breaks observation, so the next sighting starts fresh.
     */
    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) { clearOwner(event.getEntity().method_5667()); }

    /**
     * A dimension change breaks observation in the old level's entries.
     */
    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) { clearOwner(event.getEntity().method_5667()); }

    private static MoodVisualPacket packet(EntityMaid maid, Entry entry) {
        MoodVisualState state = entry.state;
        // Builds the full packet from the entry state, the generation, the sad flags and snapshots
        // taken at the current tick.
        return new MoodVisualPacket(maid.method_5628(), maid.method_5667(), maid.method_37908().method_27983().method_29177(),
                state.effect(), state.reason(), state.startServerTick(), state.duration(), entry.generation,
                state.questionCount(), entry.sosad, entry.tears,
                state.snapshots(maid.method_37908().method_8510()));
    }

    /**
     * Lookup without creation; returns null when the stored entry belongs to a different entity
     * id.
     */
    private static Entry find(EntityMaid maid) {
        Map<UUID, Entry> entries = LEVELS.get(maid.method_37908().method_27983());
        Entry entry = entries == null ? null : entries.get(maid.method_5667());
        return entry != null && entry.entityId == maid.method_5628() ? entry : null;
    }

    @SubscribeEvent
    public static void tracking(PlayerEvent.StartTracking event) {
        if (!(event.getEntity() instanceof class_3222 player)
                || !(event.getTarget() instanceof EntityMaid maid) || !maid.method_5805() || maid.method_31481()) {
            return;
        }
        // Updates first so the new tracker receives current state; the once-per-tick guard
        // prevents a second update if the maid already ticked.
        serverTick(maid);
        Entry entry = find(maid);
        // Sent only while the state is active, so new trackers of a maid with no running visual
        // get no packet.
        if (entry != null && entry.state.active(maid.method_37908().method_8510())) {
            PacketDistributor.sendToPlayer(player, packet(maid, entry));
        }
    }

    public static void clear(EntityMaid maid) {
        Map<UUID, Entry> entries = LEVELS.get(maid.method_37908().method_27983());
        if (entries == null) return;
        Entry entry = entries.remove(maid.method_5667());
        // Removes the dimension map once it has no maids left.
        if (entries.isEmpty()) LEVELS.remove(maid.method_37908().method_27983());
        if (entry != null) {
            // The reset packet carries a NONE effect, zero duration, a fresh serial and false sad
            // flags, and is sent only if an entry existed.
            PacketDistributor.sendToPlayersTrackingEntity(maid, new MoodVisualPacket(maid.method_5628(), maid.method_5667(),
                    maid.method_37908().method_27983().method_29177(), MoodVisualState.Effect.NONE,
                    MoodVisualState.Reason.NONE, maid.method_37908().method_8510(), 0, ++serial, 0, false, false));
            LOGGER.debug("[mood-vfx] 清理女仆={} 原效果={} 维度={}", maid.method_5667(), entry.state.effect(), maid.method_37908().method_27983().method_29177());
        }
    }

    /**
     * Only acts when method_8608 is false for the level.
     */
    @SubscribeEvent
    public static void leave(EntityLeaveLevelEvent event) { if (!event.getLevel().method_8608() && event.getEntity() instanceof EntityMaid maid) clear(maid); }

    @SubscribeEvent
    public static void death(LivingDeathEvent event) { if (!event.getEntity().method_37908().method_8608() && event.getEntity() instanceof EntityMaid maid) clear(maid); }

    /**
     * Drops the whole dimension map without sending reset packets.
     */
    @SubscribeEvent
    public static void unload(LevelEvent.Unload event) { if (event.getLevel() instanceof class_3218 level) LEVELS.remove(level.method_27983()); }

    /**
     * Clears entries in every dimension; serial keeps its value.
     */
    @SubscribeEvent
    public static void stop(ServerStoppingEvent event) { LEVELS.clear(); }
}
