/*
 * Connects the mod's animation and interaction features to server-side Fabric events and to the
 * maid mod's own events, all from one static init call. It runs FeatureEvents.init first, then
 * hooks per-world state to world unload and sets the phase order for the attack and join events.
 * It then registers each feature's handlers on entity unload, death, disconnect, dimension change,
 * server stop, damage and attack, tracking start, and per-world or per-server ticks. No state is
 * held here: the method only decides which callback reaches which feature, and in what phase and
 * order.
 */
package com.github.QuadaNo.moreanimation.platform;

import cn.sh1rocu.touhoulittlemaid.TouhouLittleMaidFabric;
import cn.sh1rocu.touhoulittlemaid.api.event.EntityJoinLevelEvent;
import cn.sh1rocu.touhoulittlemaid.api.event.LivingAttackEvent;
import cn.sh1rocu.touhoulittlemaid.api.event.LivingDamageEvent;
import cn.sh1rocu.touhoulittlemaid.api.event.PlayerTickEvent;

import com.github.QuadaNo.moreanimation.compat.animation.InteractionAnimationGuard;
import com.github.QuadaNo.moreanimation.compat.event.BegAnimationEvent;
import com.github.QuadaNo.moreanimation.compat.event.BrokenLegEvent;
import com.github.QuadaNo.moreanimation.compat.event.ColdBiomeShiverEvent;
import com.github.QuadaNo.moreanimation.compat.event.CryingEvent;
import com.github.QuadaNo.moreanimation.compat.event.EarPullEvent;
import com.github.QuadaNo.moreanimation.compat.event.FaceInteractionEvent;
import com.github.QuadaNo.moreanimation.compat.event.HugAnimationEvent;
import com.github.QuadaNo.moreanimation.compat.event.JadeFootEvent;
import com.github.QuadaNo.moreanimation.compat.event.KowtowEvent;
import com.github.QuadaNo.moreanimation.compat.event.LeanLookEvent;
import com.github.QuadaNo.moreanimation.compat.event.MaidInteractionEvent;
import com.github.QuadaNo.moreanimation.compat.event.MaidReactionEvent;
import com.github.QuadaNo.moreanimation.compat.event.PrayEvent;
import com.github.QuadaNo.moreanimation.compat.event.StandingHandEvent;
import com.github.QuadaNo.moreanimation.compat.event.TailDragInteractionEvent;
import com.github.QuadaNo.moreanimation.compat.event.TailPullEvent;
import com.github.QuadaNo.moreanimation.groom.AutoGroomRequest;
import com.github.QuadaNo.moreanimation.groom.GroomingSession;
import com.github.tartaricacid.touhoulittlemaid.api.event.MaidAttackEvent;

import net.fabricmc.fabric.api.entity.event.v1.ServerEntityWorldChangeEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerWorldEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1269;

/**
 * Fabric 通用事件注册中心。
 */
public final class CommonEvents {
    /**
     * Fabric events keep every listener they are given, so each call adds another copy of all the
     * handlers below, and a second call would make every handler fire twice per event.
     * FeatureEvents.init runs before any listener here is registered.
     */
    public static void init() {
        FeatureEvents.init();

        // 世界卸载时清理该世界相关状态
        ServerWorldEvents.UNLOAD.register((server, level) -> {
            // Both calls receive the level that is being unloaded. ColdBiomeShiverEvent and
            // LeanLookEvent also get death, leave and stop handlers further down.
            ColdBiomeShiverEvent.unload(level);
            LeanLookEvent.unload(level);
        });

        // 伪阶段排序：HIGHEST → DEFAULT → LOWEST
        LivingAttackEvent.CALLBACK.addPhaseOrdering(TouhouLittleMaidFabric.HIGHEST, Event.DEFAULT_PHASE);
        // Together with the line above, this gives LivingAttackEvent the chain HIGHEST, then
        // default, then LOWEST. Its two HIGHEST listeners below run in registration order,
        // StandingHandEvent.hurt first and then GroomingSession.hit.
        LivingAttackEvent.CALLBACK.addPhaseOrdering(Event.DEFAULT_PHASE, TouhouLittleMaidFabric.LOWEST);
        // EntityJoinLevelEvent only gets HIGHEST before default, and both of its join listeners
        // below sit in the default phase. This method adds no phase ordering for LivingDamageEvent
        // or MaidAttackEvent, even though listeners below use their HIGHEST and LOWEST phases.
        EntityJoinLevelEvent.CALLBACK.addPhaseOrdering(TouhouLittleMaidFabric.HIGHEST, Event.DEFAULT_PHASE);
        // ========== InteractionAnimationGuard ==========
        EntityTrackingEvents.START_TRACKING.register(InteractionAnimationGuard::tracking);

        // ========== KowtowEvent ==========
        MaidAttackEvent.CALLBACK.register(TouhouLittleMaidFabric.HIGHEST,
                e -> KowtowEvent.onMaidAttack(e));

        // ========== StandingHandEvent ==========
        LivingAttackEvent.CALLBACK.register(TouhouLittleMaidFabric.HIGHEST,
                e -> StandingHandEvent.hurt(e));
        // ========== GroomingSession ==========
        LivingAttackEvent.CALLBACK.register(TouhouLittleMaidFabric.HIGHEST,
                e -> GroomingSession.hit(e));

        // ========== InteractionAnimationGuard ==========
        ServerEntityEvents.ENTITY_UNLOAD.register(InteractionAnimationGuard::leave);
        // InteractionAnimationGuard is hooked in three places: tracking start above, unload and
        // stop here, and its server tick as the last registration in init.
        ServerLifecycleEvents.SERVER_STOPPING.register(InteractionAnimationGuard::stop);

        // ========== BegAnimationEvent ==========
        ServerEntityEvents.ENTITY_UNLOAD.register(BegAnimationEvent::entityLeave);
        // BegAnimationEvent is reached only through unload, death and server stop. No tick or
        // damage hook is registered for it here.
        ServerLivingEntityEvents.AFTER_DEATH.register(BegAnimationEvent::livingDeath);
        ServerLifecycleEvents.SERVER_STOPPING.register(BegAnimationEvent::serverStopping);

        // ========== BrokenLegEvent ==========
        ServerEntityEvents.ENTITY_UNLOAD.register(BrokenLegEvent::entityLeave);
        ServerLivingEntityEvents.AFTER_DEATH.register(BrokenLegEvent::livingDeath);
        ServerLifecycleEvents.SERVER_STOPPING.register(BrokenLegEvent::serverStopping);
        // Sitting at LOWEST, this listener runs after any listener in a phase ordered before it
        // has had a chance to cancel the event. It runs before MaidReactionEvent.damaged, which
        // shares this phase and is registered later.
        LivingDamageEvent.CALLBACK.register(TouhouLittleMaidFabric.LOWEST, ev -> {
            // The check makes livingDamage see only damage that is still uncancelled when this
            // listener is reached.
            if (ev.isCanceled()) return;
            BrokenLegEvent.livingDamage(ev);
        });

        // ========== ColdBiomeShiverEvent ==========
        ServerLivingEntityEvents.AFTER_DEATH.register(ColdBiomeShiverEvent::death);
        ServerEntityEvents.ENTITY_UNLOAD.register(ColdBiomeShiverEvent::leave);
        ServerLifecycleEvents.SERVER_STOPPING.register(ColdBiomeShiverEvent::stop);

        // ========== CryingEvent ==========
        ServerLivingEntityEvents.AFTER_DEATH.register(CryingEvent::death);
        ServerEntityEvents.ENTITY_UNLOAD.register(CryingEvent::leave);
        ServerLifecycleEvents.SERVER_STOPPING.register(CryingEvent::stop);
        // START_TRACKING fires when a player begins tracking an entity, so track gets a chance to
        // act for a player who starts tracking an entity after its state was set.
        EntityTrackingEvents.START_TRACKING.register(CryingEvent::track);

        // ========== EarPullEvent ==========
        ServerEntityEvents.ENTITY_UNLOAD.register(EarPullEvent::onEntityLeave);

        // EarPullEvent has no death or disconnect hook, only unload, stop and the world tick
        // below.
        ServerLifecycleEvents.SERVER_STOPPING.register(EarPullEvent::onServerStopping);

        // END_WORLD_TICK fires once per loaded world at the end of each server tick. With three
        // worlds loaded, onServerTick runs three times per tick, each time with a different level.
        ServerTickEvents.END_WORLD_TICK.register(EarPullEvent::onServerTick);

        // ========== FaceInteractionEvent ==========
        ServerEntityEvents.ENTITY_UNLOAD.register(FaceInteractionEvent::entityLeave);
        ServerLivingEntityEvents.AFTER_DEATH.register(FaceInteractionEvent::livingDeath);
        // Only the player is passed on; the origin and destination worlds are dropped.
        ServerEntityWorldChangeEvents.AFTER_PLAYER_CHANGE_WORLD.register(
            (player, origin, destination) -> FaceInteractionEvent.playerChangedDimension(player));
        // The server argument is ignored, and only the handler's field_14140 is handed to
        // playerLoggedOut.
        ServerPlayConnectionEvents.DISCONNECT.register(
            (handler, server) -> FaceInteractionEvent.playerLoggedOut(handler.field_14140));
        // Only FaceInteractionEvent and TailDragInteractionEvent use this player tick hook, and
        // each receives the event's getEntity result rather than the event itself.
        PlayerTickEvent.END.register(e -> FaceInteractionEvent.playerTick(e.getEntity()));
        ServerLifecycleEvents.SERVER_STOPPING.register(FaceInteractionEvent::serverStopping);
        EntityTrackingEvents.START_TRACKING.register(FaceInteractionEvent::trackFeedback);

        // ========== HugAnimationEvent ==========
        ServerEntityEvents.ENTITY_UNLOAD.register(HugAnimationEvent::onEntityLeave);
        ServerLifecycleEvents.SERVER_STOPPING.register(HugAnimationEvent::onServerStopping);
        ServerTickEvents.END_WORLD_TICK.register(HugAnimationEvent::onServerTick);

        // ========== JadeFootEvent ==========
        // 已取消的伤害事件直接跳过
        LivingDamageEvent.CALLBACK.register(Event.DEFAULT_PHASE, ev -> {
            // JadeFootEvent, KowtowEvent and MaidInteractionEvent all listen in the default phase
            // and run in this registration order. Each later one therefore sees a cancellation
            // made by an earlier one and skips the event.
            if (ev.isCanceled()) return;
            JadeFootEvent.onDamage(ev);
        });

        // ========== KowtowEvent ==========
        LivingDamageEvent.CALLBACK.register(Event.DEFAULT_PHASE, ev -> {
            // Reacts to finalized damage; cancelled damage is ignored.
            if (ev.isCanceled()) return;
            KowtowEvent.onFinalizedDamage(ev);
        });
        // KowtowEvent is driven by three hooks: MaidAttackEvent at HIGHEST, finalized damage, and
        // this per-world tick.
        ServerTickEvents.END_WORLD_TICK.register(KowtowEvent::onServerTick);

        // ========== LeanLookEvent ==========
        ServerLivingEntityEvents.AFTER_DEATH.register(LeanLookEvent::death);
        // As with FaceInteractionEvent, only the player is forwarded on a world change.
        ServerEntityWorldChangeEvents.AFTER_PLAYER_CHANGE_WORLD.register(
            (player, origin, destination) -> LeanLookEvent.dimension(player));
        ServerEntityEvents.ENTITY_UNLOAD.register(LeanLookEvent::leave);
        // The handler's field_14140 is forwarded, as in the other disconnect hooks in this method.
        ServerPlayConnectionEvents.DISCONNECT.register(
            (handler, server) -> LeanLookEvent.logout(handler.field_14140));
        ServerLifecycleEvents.SERVER_STOPPING.register(LeanLookEvent::stopping);

        // ========== MaidInteractionEvent ==========
        ServerLivingEntityEvents.AFTER_DEATH.register(MaidInteractionEvent::onDeath);
        ServerEntityEvents.ENTITY_UNLOAD.register(MaidInteractionEvent::onEntityLeave);
        // The third default-phase damage listener, running after JadeFootEvent and KowtowEvent.
        LivingDamageEvent.CALLBACK.register(Event.DEFAULT_PHASE, ev -> {
            if (ev.isCanceled()) return;
            MaidInteractionEvent.onDamage(ev);
        });

        // Fires when a player attacks an entity. The world, hand and hit result are dropped, and
        // the lambda returns the same constant on every call whatever onHandAttack does.
        AttackEntityCallback.EVENT.register((player, level, hand, target, hitResult) -> {
            MaidInteractionEvent.onHandAttack(player, target);
            // 不拦截攻击
            return class_1269.field_5811;
        });

        // MaidInteractionEvent combines a per-world tick with death, unload, damage, attack,
        // tracking and stop hooks.
        ServerTickEvents.END_WORLD_TICK.register(MaidInteractionEvent::onLevelTick);
        ServerLifecycleEvents.SERVER_STOPPING.register(MaidInteractionEvent::onServerStopping);
        EntityTrackingEvents.START_TRACKING.register(MaidInteractionEvent::onStartTracking);

        // ========== MaidReactionEvent ==========
        ServerEntityEvents.ENTITY_UNLOAD.register(MaidReactionEvent::leave);
        ServerLifecycleEvents.SERVER_STOPPING.register(MaidReactionEvent::stopping);
        // On MaidAttackEvent this LOWEST listener is paired with KowtowEvent.onMaidAttack at
        // HIGHEST. Neither listener checks for cancellation.
        MaidAttackEvent.CALLBACK.register(TouhouLittleMaidFabric.LOWEST,
                e -> MaidReactionEvent.attacked(e));

        // The second LOWEST damage listener, registered after BrokenLegEvent and so running after
        // it.
        LivingDamageEvent.CALLBACK.register(TouhouLittleMaidFabric.LOWEST, ev -> {
            if (ev.isCanceled()) return;
            MaidReactionEvent.damaged(ev);
        });

        // ========== PrayEvent ==========
        ServerEntityEvents.ENTITY_UNLOAD.register(PrayEvent::onEntityLeave);

        ServerLifecycleEvents.SERVER_STOPPING.register(PrayEvent::onServerStopping);

        // Like EarPullEvent and TailPullEvent, PrayEvent uses only unload, stop and the per-world
        // tick.
        ServerTickEvents.END_WORLD_TICK.register(PrayEvent::onServerTick);

        // ========== StandingHandEvent ==========
        ServerLivingEntityEvents.AFTER_DEATH.register(StandingHandEvent::death);
        // Unlike the damage listeners, this join listener runs with no cancellation check.
        EntityJoinLevelEvent.CALLBACK.register(Event.DEFAULT_PHASE, ev -> {
            StandingHandEvent.join(ev);
        });
        ServerEntityEvents.ENTITY_UNLOAD.register(StandingHandEvent::leave);
        ServerPlayConnectionEvents.DISCONNECT.register(
            (handler, server) -> StandingHandEvent.logout(handler.field_14140));
        ServerLifecycleEvents.SERVER_STOPPING.register(StandingHandEvent::stop);
        // END_SERVER_TICK fires once per server tick, however many worlds are loaded. Its
        // listeners run in the order StandingHandEvent.tick, AutoGroomRequest.select,
        // GroomingSession.tick, then InteractionAnimationGuard.tick.
        ServerTickEvents.END_SERVER_TICK.register(StandingHandEvent::tick);
        EntityTrackingEvents.START_TRACKING.register(StandingHandEvent::tracking);

        // ========== TailDragInteractionEvent ==========
        ServerEntityEvents.ENTITY_UNLOAD.register(TailDragInteractionEvent::entityLeave);
        ServerLivingEntityEvents.AFTER_DEATH.register(TailDragInteractionEvent::livingDeath);
        ServerEntityWorldChangeEvents.AFTER_PLAYER_CHANGE_WORLD.register(
            (player, origin, destination) -> TailDragInteractionEvent.playerChangedDimension(player));
        ServerPlayConnectionEvents.DISCONNECT.register(
            (handler, server) -> TailDragInteractionEvent.playerLoggedOut(handler.field_14140));
        PlayerTickEvent.END.register(e -> TailDragInteractionEvent.playerTick(e.getEntity()));
        ServerLifecycleEvents.SERVER_STOPPING.register(TailDragInteractionEvent::serverStopping);

        // ========== TailPullEvent ==========
        ServerEntityEvents.ENTITY_UNLOAD.register(TailPullEvent::onEntityLeave);

        ServerLifecycleEvents.SERVER_STOPPING.register(TailPullEvent::onServerStopping);

        ServerTickEvents.END_WORLD_TICK.register(TailPullEvent::onServerTick);

        // ========== AutoGroomRequest ==========
        ServerEntityEvents.ENTITY_UNLOAD.register(AutoGroomRequest::leave);
        ServerPlayConnectionEvents.DISCONNECT.register(
            (handler, server) -> AutoGroomRequest.logout(handler.field_14140));
        // Once per server tick, after StandingHandEvent.tick and before GroomingSession.tick.
        ServerTickEvents.END_SERVER_TICK.register(AutoGroomRequest::select);
        ServerLifecycleEvents.SERVER_STOPPING.register(AutoGroomRequest::stop);

        // ========== GroomingSession ==========
        EntityJoinLevelEvent.CALLBACK.register(Event.DEFAULT_PHASE, ev -> {
            // Runs after StandingHandEvent.join in the same default phase.
            GroomingSession.join(ev);
        });
        ServerEntityEvents.ENTITY_UNLOAD.register(GroomingSession::leave);
        ServerPlayConnectionEvents.DISCONNECT.register(
            (handler, server) -> GroomingSession.logout(handler.field_14140));
        ServerLifecycleEvents.SERVER_STOPPING.register(GroomingSession::stop);
        // GroomingSession also receives LivingAttackEvent at HIGHEST via hit, registered near the
        // top of init.
        ServerTickEvents.END_SERVER_TICK.register(GroomingSession::tick);
        EntityTrackingEvents.START_TRACKING.register(GroomingSession::tracking);

        // Being registered last, this runs after every other END_SERVER_TICK listener in this
        // method on each tick.
        ServerTickEvents.END_SERVER_TICK.register(InteractionAnimationGuard::tick);
    }
}
