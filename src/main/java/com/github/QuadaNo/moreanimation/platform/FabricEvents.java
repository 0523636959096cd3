/*
 * Connects Fabric API and mod callbacks to the shared EventBus in a single register call. It first
 * hands the subscriber classes to the bus. It then adds Fabric listeners that wrap each callback's
 * arguments in a bus event object and post it. For the interaction callbacks the posted event is
 * read back afterwards, so a subscriber that cancels it chooses the returned result. The server
 * start and stop listeners keep the running server in ServerLifecycleHooks.current between those
 * two events. Each call to register adds every listener again, so calling it twice would post
 * every event twice.
 */
package com.github.QuadaNo.moreanimation.platform;

import cn.sh1rocu.touhoulittlemaid.TouhouLittleMaidFabric;

import com.github.QuadaNo.moreanimation.compat.animation.InteractionAnimationGuard;
import com.github.QuadaNo.moreanimation.compat.event.BegAnimationEvent;
import com.github.QuadaNo.moreanimation.compat.event.BrokenLegEvent;
import com.github.QuadaNo.moreanimation.compat.event.ColdBiomeShiverEvent;
import com.github.QuadaNo.moreanimation.compat.event.CryingEvent;
import com.github.QuadaNo.moreanimation.compat.event.EarPullEvent;
import com.github.QuadaNo.moreanimation.compat.event.EmotionStatusEvents;
import com.github.QuadaNo.moreanimation.compat.event.FaceInteractionEvent;
import com.github.QuadaNo.moreanimation.compat.event.HugAnimationEvent;
import com.github.QuadaNo.moreanimation.compat.event.ItemInteractionMoodEvent;
import com.github.QuadaNo.moreanimation.compat.event.JadeFootEvent;
import com.github.QuadaNo.moreanimation.compat.event.KowtowEvent;
import com.github.QuadaNo.moreanimation.compat.event.LeanLookEvent;
import com.github.QuadaNo.moreanimation.compat.event.MaidAmbientReactionEvent;
import com.github.QuadaNo.moreanimation.compat.event.MaidInteractionEvent;
import com.github.QuadaNo.moreanimation.compat.event.MaidReactionEvent;
import com.github.QuadaNo.moreanimation.compat.event.PrayEvent;
import com.github.QuadaNo.moreanimation.compat.event.StandingHandEvent;
import com.github.QuadaNo.moreanimation.compat.event.TailDragInteractionEvent;
import com.github.QuadaNo.moreanimation.compat.event.TailPullEvent;
import com.github.QuadaNo.moreanimation.compat.event.ThunderSleepEvent;
import com.github.QuadaNo.moreanimation.config.AutoGroomConfig;
import com.github.QuadaNo.moreanimation.facecake.FaceCakeServer;
import com.github.QuadaNo.moreanimation.groom.AutoGroomRequest;
import com.github.QuadaNo.moreanimation.groom.GroomingSession;
import com.github.QuadaNo.moreanimation.moodvfx.MaidMoodGameplayEvents;
import com.github.QuadaNo.moreanimation.moodvfx.MoodVisualController;
import com.github.QuadaNo.moreanimation.moodvfx.OwnerFoodMoodEvent;
import com.github.QuadaNo.moreanimation.platform.event.EntityJoinLevelEvent;
import com.github.QuadaNo.moreanimation.platform.event.EntityLeaveLevelEvent;
import com.github.QuadaNo.moreanimation.platform.event.EventBus;
import com.github.QuadaNo.moreanimation.platform.event.EventPriority;
import com.github.QuadaNo.moreanimation.platform.event.LevelEvent;
import com.github.QuadaNo.moreanimation.platform.event.LevelTickEvent;
import com.github.QuadaNo.moreanimation.platform.event.PlayerEvent;
import com.github.QuadaNo.moreanimation.platform.event.PlayerInteractEvent;
import com.github.QuadaNo.moreanimation.platform.event.RegisterCommandsEvent;
import com.github.QuadaNo.moreanimation.platform.event.ServerStoppingEvent;
import com.github.QuadaNo.moreanimation.platform.event.ServerTickEvent;
import com.github.QuadaNo.moreanimation.sleepblanket.AutoMaidBlanket;
import com.github.QuadaNo.moreanimation.sleepblanket.SleepBlanketInteraction;
import com.github.tartaricacid.touhoulittlemaid.api.event.MaidAttackEvent;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerEntityWorldChangeEvents;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerWorldEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1269;

/**
 * Bridges Fabric API callbacks onto {@link EventBus} calls.
 */
public final class FabricEvents {

    /**
     * Registers every subscriber class and all Fabric listeners; the listener half has no guard
     * against being run twice.
     */
    public static void register() {
        EventBus bus = EventBus.INSTANCE;

        // Whole-class gameplay subscribers.
        bus.register(InteractionAnimationGuard.class);
        bus.register(BegAnimationEvent.class);
        bus.register(BrokenLegEvent.class);
        bus.register(ColdBiomeShiverEvent.class);
        bus.register(CryingEvent.class);
        bus.register(EarPullEvent.class);
        bus.register(EmotionStatusEvents.class);
        bus.register(FaceInteractionEvent.class);
        bus.register(HugAnimationEvent.class);
        bus.register(ItemInteractionMoodEvent.class);
        bus.register(JadeFootEvent.class);
        bus.register(KowtowEvent.class);
        bus.register(LeanLookEvent.class);
        bus.register(MaidAmbientReactionEvent.class);
        bus.register(MaidInteractionEvent.class);
        bus.register(MaidReactionEvent.class);
        bus.register(PrayEvent.class);
        bus.register(StandingHandEvent.class);
        bus.register(TailDragInteractionEvent.class);
        bus.register(TailPullEvent.class);
        bus.register(ThunderSleepEvent.class);
        bus.register(AutoGroomConfig.Command.class);
        bus.register(FaceCakeServer.class);
        bus.register(AutoGroomRequest.class);
        bus.register(GroomingSession.class);
        bus.register(MaidMoodGameplayEvents.class);
        bus.register(MoodVisualController.class);
        bus.register(OwnerFoodMoodEvent.class);
        bus.register(AutoMaidBlanket.class);
        bus.register(SleepBlanketInteraction.class);

        // --- Vanilla API callbacks -> EventBus ---

        UseEntityCallback.EVENT.register((player, world, hand, entity, hit) -> {
            // Fabric's callback passes a hit result only for the positioned interaction. A null
            // hit therefore becomes the plain EntityInteract, and a non-null one becomes
            // EntityInteractSpecific.
            PlayerInteractEvent e = (hit == null)
                    ? new PlayerInteractEvent.EntityInteract(player, hand, entity)
                    : new PlayerInteractEvent.EntityInteractSpecific(player, hand, entity);
            bus.post(e);
            // An uncanceled event always returns the fixed result class_1269.field_5811. A
            // canceled one returns whatever result the canceling subscriber stored on the event.
            return e.isCanceled() ? e.getCancellationResult() : class_1269.field_5811;
        });

        UseBlockCallback.EVENT.register((player, world, hand, hit) -> {
            // Only the target block position from the hit result is passed on; the world argument
            // is dropped.
            PlayerInteractEvent.RightClickBlock e =
                    new PlayerInteractEvent.RightClickBlock(player, hand, hit.method_17777());
            bus.post(e);
            return e.isCanceled() ? e.getCancellationResult() : class_1269.field_5811;
        });

        // --- Server / level / entity / player lifecycle -> EventBus ---

        ServerLifecycleEvents.SERVER_STARTING.register(server -> ServerLifecycleHooks.current = server);
        // This posts while ServerLifecycleHooks.current still holds the server, because current is
        // cleared only at SERVER_STOPPED. Stopping handlers can therefore still reach the server.
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> bus.post(new ServerStoppingEvent(server)));
        // From here on ServerLifecycleHooks.current is null until the next SERVER_STARTING.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> ServerLifecycleHooks.current = null);
        // Posted once at the end of each server tick; the server itself is not passed into the
        // event.
        ServerTickEvents.END_SERVER_TICK.register(server -> bus.post(new ServerTickEvent.Post()));
        // Posted once per world at the end of that world's tick, carrying the world.
        ServerTickEvents.END_WORLD_TICK.register(world -> bus.post(new LevelTickEvent.Post(world)));
        ServerWorldEvents.UNLOAD.register((server, world) -> bus.post(new LevelEvent.Unload(world)));
        // Load and unload are posted for every server entity, not just maids, so subscribers
        // filter by type themselves.
        ServerEntityEvents.ENTITY_LOAD.register((entity, world) -> bus.post(new EntityJoinLevelEvent(entity, world)));
        ServerEntityEvents.ENTITY_UNLOAD.register((entity, world) -> bus.post(new EntityLeaveLevelEvent(entity, world)));
        // Only the disconnecting handler's player field is passed on.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                bus.post(new PlayerEvent.PlayerLoggedOutEvent(handler.field_14140)));
        // The origin and destination worlds are dropped, so subscribers see only the player after
        // the change.
        ServerEntityWorldChangeEvents.AFTER_PLAYER_CHANGE_WORLD.register((player, origin, dest) ->
                bus.post(new PlayerEvent.PlayerChangedDimensionEvent(player)));
        // Fabric passes the entity first and the player second; the bus event takes them in the
        // opposite order.
        EntityTrackingEvents.START_TRACKING.register((entity, player) ->
                bus.post(new PlayerEvent.StartTracking(player, entity)));

        // Only the dispatcher is forwarded; the registry access and environment arguments are
        // discarded.
        CommandRegistrationCallback.EVENT.register((dispatcher, access, environment) ->
                bus.post(new RegisterCommandsEvent(dispatcher)));

        // Maid attack event: post through the bus with the priority matching each phase.
        Event<MaidAttackEvent.Callback> attack = MaidAttackEvent.CALLBACK;
        // The same attack event reaches the bus five times, once per phase, each post tagged with
        // the priority matching that phase. The phases themselves come from TouhouLittleMaidFabric
        // and Event.DEFAULT_PHASE.
        attack.register(TouhouLittleMaidFabric.HIGHEST, e -> bus.post(e, EventPriority.HIGHEST));
        attack.register(TouhouLittleMaidFabric.HIGH, e -> bus.post(e, EventPriority.HIGH));
        attack.register(Event.DEFAULT_PHASE, e -> bus.post(e, EventPriority.NORMAL));
        attack.register(TouhouLittleMaidFabric.LOW, e -> bus.post(e, EventPriority.LOW));
        attack.register(TouhouLittleMaidFabric.LOWEST, e -> bus.post(e, EventPriority.LOWEST));
    }
}
