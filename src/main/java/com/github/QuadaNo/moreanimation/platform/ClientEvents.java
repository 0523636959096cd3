/*
 * Wires the mod's client systems to Fabric client events. Model-cache, reload and renderer
 * registrations run first; then entity load/unload, tick, disconnect, world-render, HUD and
 * entity-use listeners are added. Blanket support, face cake and mood visuals share one integer
 * stage code per world-render event, passed as the second argument to each `stage` call. Each call
 * to `init` registers one more full set of listeners.
 */
package com.github.QuadaNo.moreanimation.platform;

import com.github.QuadaNo.moreanimation.facecake.FaceCakeClient;
import com.github.QuadaNo.moreanimation.facecake.FaceCakeModelCache;
import com.github.QuadaNo.moreanimation.facecake.FaceCakeRenderer;
import com.github.QuadaNo.moreanimation.moodvfx.client.MoodVisualClient;
import com.github.QuadaNo.moreanimation.moodvfx.client.MoodVisualReload;
import com.github.QuadaNo.moreanimation.sleepblanket.BlanketSupport;
import com.github.QuadaNo.moreanimation.sleepblanket.SleepBlanketRenderer;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientEntityEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.class_1269;

/** Client-only listeners. */
public final class ClientEvents {

    public static void init() {
        // These four registrations happen before any listener is added.
        FaceCakeModelCache.register();
        BlanketSupport.Reload.register();
        SleepBlanketRenderer.register();
        MoodVisualReload.register();

        // Only blanket support reacts when an entity loads, whereas unloads go to the face-cake
        // and mood-visual clients.
        ClientEntityEvents.ENTITY_LOAD.register(BlanketSupport::joined);
        ClientEntityEvents.ENTITY_UNLOAD.register(FaceCakeClient::leave);
        ClientEntityEvents.ENTITY_UNLOAD.register(MoodVisualClient::removed);
        // Called at the end of every client tick, in a fixed order: blanket support first, then
        // face cake, then mood visuals.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            BlanketSupport.tick();
            FaceCakeClient.tick();
            MoodVisualClient.tick();
        });

        // On disconnect only the face-cake and mood-visual clients are cleared; blanket support
        // gets no cleanup call here.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            FaceCakeClient.clear();
            MoodVisualClient.clear();
        });

        // Render stages: 0 before entities, 1 after entities, 2 after translucent, 3 end of frame.
        WorldRenderEvents.BEFORE_ENTITIES.register(context -> {
            BlanketSupport.stage(context, 0);
            FaceCakeRenderer.stage(context, 0);
            MoodVisualClient.stage(context, 0);
        });
        // Stage 1 follows entity rendering, and the same three systems receive it in the same
        // order as stage 0.
        WorldRenderEvents.AFTER_ENTITIES.register(context -> {
            BlanketSupport.stage(context, 1);
            FaceCakeRenderer.stage(context, 1);
            MoodVisualClient.stage(context, 1);
        });
        // Only mood visuals receive stage 2, after translucent geometry.
        WorldRenderEvents.AFTER_TRANSLUCENT.register(context ->
                MoodVisualClient.stage(context, 2));
        // Stage 3 arrives at the end of the world-render frame for all three systems.
        WorldRenderEvents.END.register(context -> {
            BlanketSupport.stage(context, 3);
            FaceCakeRenderer.stage(context, 3);
            MoodVisualClient.stage(context, 3);
        });
        // The HUD callback passes the graphics context and partial tick to face cake first, then
        // to mood visuals.
        HudRenderCallback.EVENT.register((graphics, partial) -> {
            FaceCakeRenderer.hud(graphics, partial);
            MoodVisualClient.hud(graphics, partial);
        });

        // Face-cake brushing is only handled on the client level.
        UseEntityCallback.EVENT.register((player, level, hand, target, hit) ->
                level.field_9236 ? FaceCakeClient.brush(player, target, hand) : class_1269.field_5811);
    }
}
