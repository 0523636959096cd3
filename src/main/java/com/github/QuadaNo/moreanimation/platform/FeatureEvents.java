/*
 * Wires the mod's server-side handlers into Fabric and Touhou Little Maid events in one init call.
 * Entity and block interaction handlers sit in a HIGHEST phase ordered before the default phase,
 * so they see right-clicks before default listeners. Attack and item-finish handlers sit in a
 * LOWEST phase ordered after it. The rest routes entity unload, death, tracking, world unload,
 * disconnect, world change and server stop to each feature's matching method. Each call registers
 * every listener again, so init should run once.
 */
package com.github.QuadaNo.moreanimation.platform;

import cn.sh1rocu.touhoulittlemaid.TouhouLittleMaidFabric;
import cn.sh1rocu.touhoulittlemaid.api.event.EntityJoinLevelEvent;
import cn.sh1rocu.touhoulittlemaid.api.event.LivingEntityUseItemFinishEvent;
import cn.sh1rocu.touhoulittlemaid.api.event.PlayerTickEvent;

import com.github.QuadaNo.moreanimation.compat.event.CryingEvent;
import com.github.QuadaNo.moreanimation.compat.event.EmotionStatusEvents;
import com.github.QuadaNo.moreanimation.compat.event.ItemInteractionMoodEvent;
import com.github.QuadaNo.moreanimation.compat.event.MaidAmbientReactionEvent;
import com.github.QuadaNo.moreanimation.compat.event.ThunderSleepEvent;
import com.github.QuadaNo.moreanimation.facecake.FaceCakeServer;
import com.github.QuadaNo.moreanimation.moodvfx.MaidMoodGameplayEvents;
import com.github.QuadaNo.moreanimation.moodvfx.MoodVisualController;
import com.github.QuadaNo.moreanimation.moodvfx.OwnerFoodMoodEvent;
import com.github.QuadaNo.moreanimation.sleepblanket.AutoMaidBlanket;
import com.github.QuadaNo.moreanimation.sleepblanket.SleepBlanketInteraction;
import com.github.tartaricacid.touhoulittlemaid.api.event.MaidAttackEvent;

import net.fabricmc.fabric.api.entity.event.v1.ServerEntityWorldChangeEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerWorldEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1269;

public final class FeatureEvents {
    public static void init() {
        // This ordering is what places the HIGHEST phase ahead of the default one for entity
        // interactions.
        UseEntityCallback.EVENT.addPhaseOrdering(TouhouLittleMaidFabric.HIGHEST, Event.DEFAULT_PHASE);
        UseEntityCallback.EVENT.register(TouhouLittleMaidFabric.HIGHEST, (player, world, hand, entity, hit) -> {
            // ThunderSleepEvent gets first say; any result other than class_1269.field_5811 is
            // returned as is and FaceCakeServer is not asked, so one click reaches at most one
            // handler that acts.
            class_1269 result = ThunderSleepEvent.interact(player, entity, hand);
            if (result != class_1269.field_5811) {
                return result;
            }
            return FaceCakeServer.interact(player, entity, hand);
        });
        UseBlockCallback.EVENT.addPhaseOrdering(TouhouLittleMaidFabric.HIGHEST, Event.DEFAULT_PHASE);
        // Block right-clicks go to SleepBlanketInteraction in the same early phase, ordered by the
        // line above.
        UseBlockCallback.EVENT.register(TouhouLittleMaidFabric.HIGHEST, SleepBlanketInteraction::rightClick);
        // LOWEST is ordered after the default phase, so the mood handler sees a maid attack after
        // default listeners have handled it.
        MaidAttackEvent.CALLBACK.addPhaseOrdering(Event.DEFAULT_PHASE, TouhouLittleMaidFabric.LOWEST);
        MaidAttackEvent.CALLBACK.register(TouhouLittleMaidFabric.LOWEST, MaidMoodGameplayEvents::ownerProjectileAttack);
        // Same late placement for finished eating, so OwnerFoodMoodEvent runs after default
        // listeners.
        LivingEntityUseItemFinishEvent.CALLBACK.addPhaseOrdering(Event.DEFAULT_PHASE, TouhouLittleMaidFabric.LOWEST);
        LivingEntityUseItemFinishEvent.CALLBACK.register(TouhouLittleMaidFabric.LOWEST, OwnerFoodMoodEvent::finishedEating);

        // Registered without a phase, so it runs in the default phase.
        EntityJoinLevelEvent.CALLBACK.register(FaceCakeServer::join);
        // Called at the end of every player tick with that event's entity.
        PlayerTickEvent.END.register(event -> MaidAmbientReactionEvent.aiming(event.getEntity()));
        // Entity unload reaches eight handlers; ThunderSleepEvent, MaidAmbientReactionEvent and
        // AutoMaidBlanket get unload here but no death hook below.
        ServerEntityEvents.ENTITY_UNLOAD.register(EmotionStatusEvents::leave);
        ServerEntityEvents.ENTITY_UNLOAD.register(ItemInteractionMoodEvent::leave);
        ServerEntityEvents.ENTITY_UNLOAD.register(MaidAmbientReactionEvent::leave);
        ServerEntityEvents.ENTITY_UNLOAD.register(ThunderSleepEvent::leave);
        ServerEntityEvents.ENTITY_UNLOAD.register(FaceCakeServer::leave);
        ServerEntityEvents.ENTITY_UNLOAD.register(MoodVisualController::leave);
        ServerEntityEvents.ENTITY_UNLOAD.register(MaidMoodGameplayEvents::leave);
        ServerEntityEvents.ENTITY_UNLOAD.register(AutoMaidBlanket::leave);
        // Death reaches five handlers, each also registered for unload above.
        ServerLivingEntityEvents.AFTER_DEATH.register(EmotionStatusEvents::death);
        ServerLivingEntityEvents.AFTER_DEATH.register(ItemInteractionMoodEvent::death);
        ServerLivingEntityEvents.AFTER_DEATH.register(FaceCakeServer::death);
        ServerLivingEntityEvents.AFTER_DEATH.register(MoodVisualController::death);
        ServerLivingEntityEvents.AFTER_DEATH.register(MaidMoodGameplayEvents::death);
        // Server stop reaches nine handlers, including OwnerFoodMoodEvent, which has no unload or
        // death hook here.
        ServerLifecycleEvents.SERVER_STOPPING.register(EmotionStatusEvents::stop);
        ServerLifecycleEvents.SERVER_STOPPING.register(ItemInteractionMoodEvent::stopping);
        ServerLifecycleEvents.SERVER_STOPPING.register(MaidAmbientReactionEvent::stopping);
        ServerLifecycleEvents.SERVER_STOPPING.register(ThunderSleepEvent::stopping);
        ServerLifecycleEvents.SERVER_STOPPING.register(FaceCakeServer::stop);
        ServerLifecycleEvents.SERVER_STOPPING.register(MoodVisualController::stop);
        ServerLifecycleEvents.SERVER_STOPPING.register(MaidMoodGameplayEvents::stop);
        ServerLifecycleEvents.SERVER_STOPPING.register(OwnerFoodMoodEvent::stopping);
        ServerLifecycleEvents.SERVER_STOPPING.register(AutoMaidBlanket::stopping);
        // Three features are told when a player starts tracking an entity.
        EntityTrackingEvents.START_TRACKING.register(MaidAmbientReactionEvent::tracking);
        EntityTrackingEvents.START_TRACKING.register(FaceCakeServer::tracking);
        EntityTrackingEvents.START_TRACKING.register(MoodVisualController::tracking);
        // World unload handlers take only the world; the server argument is dropped.
        ServerWorldEvents.UNLOAD.register((server, world) -> EmotionStatusEvents.unload(world));
        ServerWorldEvents.UNLOAD.register((server, world) -> ItemInteractionMoodEvent.unload(world));
        ServerWorldEvents.UNLOAD.register((server, world) -> MaidAmbientReactionEvent.unload(world));
        ServerWorldEvents.UNLOAD.register((server, world) -> MoodVisualController.unload(world));
        ServerWorldEvents.UNLOAD.register((server, world) -> MaidMoodGameplayEvents.unload(world));
        // Crying, ambient reaction and face cake each get a disconnect hook, passed
        // handler.field_14140, and a world-change hook passed only the player.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> CryingEvent.logout(handler.field_14140));
        ServerEntityWorldChangeEvents.AFTER_PLAYER_CHANGE_WORLD.register((player, origin,
                                                                          destination) -> CryingEvent.dimension(player));
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> MaidAmbientReactionEvent.logout(handler.field_14140));
        ServerEntityWorldChangeEvents.AFTER_PLAYER_CHANGE_WORLD.register((player, origin, destination) ->
                MaidAmbientReactionEvent.dimension(player));
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> FaceCakeServer.logout(handler.field_14140));
        ServerEntityWorldChangeEvents.AFTER_PLAYER_CHANGE_WORLD.register((player, origin, destination) ->
                FaceCakeServer.dimension(player));
    }

    /**
     * No instances; only the static init is used.
     */
    private FeatureEvents() {}
}
