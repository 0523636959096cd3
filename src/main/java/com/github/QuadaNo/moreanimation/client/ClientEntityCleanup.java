/*
 * Registers one ENTITY_UNLOAD listener per animation, event and grooming class, so each class gets
 * the chance to drop what it keeps for an entity when the client unloads it. Fabric runs the
 * listeners in the order they are registered, and each one receives the unloaded entity and the
 * client world it left. Nothing here filters by entity type, so every listener is called for every
 * unloading entity and must ignore entities it does not track.
 */
package com.github.QuadaNo.moreanimation.client;

import com.github.QuadaNo.moreanimation.compat.animation.InteractionAnimationGuard;
import com.github.QuadaNo.moreanimation.compat.event.BegAnimationEvent;
import com.github.QuadaNo.moreanimation.compat.event.BrokenLegEvent;
import com.github.QuadaNo.moreanimation.compat.event.ColdBiomeShiverEvent;
import com.github.QuadaNo.moreanimation.compat.event.CryingEvent;
import com.github.QuadaNo.moreanimation.compat.event.EarPullEvent;
import com.github.QuadaNo.moreanimation.compat.event.FaceInteractionEvent;
import com.github.QuadaNo.moreanimation.compat.event.HugAnimationEvent;
import com.github.QuadaNo.moreanimation.compat.event.LeanLookEvent;
import com.github.QuadaNo.moreanimation.compat.event.MaidInteractionEvent;
import com.github.QuadaNo.moreanimation.compat.event.MaidReactionEvent;
import com.github.QuadaNo.moreanimation.compat.event.PrayEvent;
import com.github.QuadaNo.moreanimation.compat.event.StandingHandEvent;
import com.github.QuadaNo.moreanimation.compat.event.TailDragInteractionEvent;
import com.github.QuadaNo.moreanimation.compat.event.TailPullEvent;
import com.github.QuadaNo.moreanimation.groom.AutoGroomRequest;
import com.github.QuadaNo.moreanimation.groom.GroomingSession;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientEntityEvents;

/** Clears entity-scoped maid animation state when its client entity unloads. */
public final class ClientEntityCleanup {
    /**
     * Call this once during client setup, since each call adds another full set of listeners and
     * every handler would then run again for the same unload.
     */
    public static void register() {
        // The guard is registered before the individual events, so it is cleared first within each
        // unload.
        ClientEntityEvents.ENTITY_UNLOAD.register(InteractionAnimationGuard::leave);
        ClientEntityEvents.ENTITY_UNLOAD.register(BegAnimationEvent::entityLeave);
        ClientEntityEvents.ENTITY_UNLOAD.register(BrokenLegEvent::entityLeave);
        ClientEntityEvents.ENTITY_UNLOAD.register(ColdBiomeShiverEvent::leave);
        ClientEntityEvents.ENTITY_UNLOAD.register(CryingEvent::leave);
        ClientEntityEvents.ENTITY_UNLOAD.register(EarPullEvent::onEntityLeave);
        ClientEntityEvents.ENTITY_UNLOAD.register(FaceInteractionEvent::entityLeave);
        ClientEntityEvents.ENTITY_UNLOAD.register(HugAnimationEvent::onEntityLeave);
        ClientEntityEvents.ENTITY_UNLOAD.register(LeanLookEvent::leave);
        ClientEntityEvents.ENTITY_UNLOAD.register(MaidInteractionEvent::onEntityLeave);
        ClientEntityEvents.ENTITY_UNLOAD.register(MaidReactionEvent::leave);
        ClientEntityEvents.ENTITY_UNLOAD.register(PrayEvent::onEntityLeave);
        ClientEntityEvents.ENTITY_UNLOAD.register(StandingHandEvent::leave);
        ClientEntityEvents.ENTITY_UNLOAD.register(TailDragInteractionEvent::entityLeave);
        ClientEntityEvents.ENTITY_UNLOAD.register(TailPullEvent::onEntityLeave);
        // Grooming state is registered last, after all the animation events, and the automatic
        // request is cleared before the session.
        ClientEntityEvents.ENTITY_UNLOAD.register(AutoGroomRequest::leave);
        ClientEntityEvents.ENTITY_UNLOAD.register(GroomingSession::leave);
    }
}
