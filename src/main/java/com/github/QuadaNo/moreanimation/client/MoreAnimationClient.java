/*
 * Client entry point. It registers every client handler class on the mod's EventBus, then posts
 * the mod's setup events to them. It also bridges Fabric lifecycle, world-render, HUD and
 * hand-render callbacks into the mod's own event types. Registration comes first so that handlers
 * receive the setup events posted later in the same method.
 */
package com.github.QuadaNo.moreanimation.client;

import cn.sh1rocu.touhoulittlemaid.api.event.RenderHandEvent;

import com.github.QuadaNo.moreanimation.client.tears.LocalTears;
import com.github.QuadaNo.moreanimation.client.tears.TearResourceReload;
import com.github.QuadaNo.moreanimation.compat.animation.GameLostAnimation;
import com.github.QuadaNo.moreanimation.compat.util.CustomPackInstaller;
import com.github.QuadaNo.moreanimation.compat.ysm.YsmAnimationBridge;
import com.github.QuadaNo.moreanimation.facecake.FaceCakeClient;
import com.github.QuadaNo.moreanimation.facecake.FaceCakeModelCache;
import com.github.QuadaNo.moreanimation.facecake.FaceCakeRenderer;
import com.github.QuadaNo.moreanimation.groom.GroomingClient;
import com.github.QuadaNo.moreanimation.groom.GroomingReload;
import com.github.QuadaNo.moreanimation.moodvfx.client.MoodVisualClient;
import com.github.QuadaNo.moreanimation.moodvfx.client.MoodVisualReload;
import com.github.QuadaNo.moreanimation.platform.client.ClientPlayerNetworkEvent;
import com.github.QuadaNo.moreanimation.platform.client.ClientTickEvent;
import com.github.QuadaNo.moreanimation.platform.client.EntityRenderersEvent;
import com.github.QuadaNo.moreanimation.platform.client.RegisterClientReloadListenersEvent;
import com.github.QuadaNo.moreanimation.platform.client.RegisterKeyMappingsEvent;
import com.github.QuadaNo.moreanimation.platform.client.RenderGuiEvent;
import com.github.QuadaNo.moreanimation.platform.client.RenderLevelStageEvent;
import com.github.QuadaNo.moreanimation.platform.event.EntityJoinLevelEvent;
import com.github.QuadaNo.moreanimation.platform.event.EntityLeaveLevelEvent;
import com.github.QuadaNo.moreanimation.platform.event.EventBus;
import com.github.QuadaNo.moreanimation.platform.event.LevelEvent;
import com.github.QuadaNo.moreanimation.platform.event.LevelTickEvent;
import com.github.QuadaNo.moreanimation.sleepblanket.BlanketSupport;
import com.github.QuadaNo.moreanimation.sleepblanket.SleepBlanketRenderer;

import java.util.Collection;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientEntityEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.ResourceReloadListenerKeys;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.minecraft.class_2960;
import net.minecraft.class_3264;
import net.minecraft.class_3300;

/** Client entry point: registers event handlers, reload listeners and platform callbacks. */
public final class MoreAnimationClient implements ClientModInitializer {
    /**
     * Every bus.register call comes before any bus.post below, so the listed classes receive
     * RegisterRenderers, RegisterKeyMappings and RegisterClientReloadListeners.
     */
    @Override public void onInitializeClient() {
        EventBus bus = EventBus.INSTANCE;
        bus.register(ClientKeyMappings.class);
        bus.register(FaceInteractionState.class);
        bus.register(InteractionGuardClient.class);
        bus.register(InteractionGuardClient.Reload.class);
        bus.register(StandingHandClient.class);
        bus.register(StandingHandRenderSpace.class);
        bus.register(TailHitProjection.class);
        bus.register(TailInteractionState.class);
        bus.register(TailPullClickHandler.class);
        bus.register(TailResourceReload.class);
        bus.register(LocalTears.class);
        bus.register(TearResourceReload.class);
        bus.register(YsmAnimationBridge.class);
        bus.register(FaceCakeClient.class);
        bus.register(FaceCakeRenderer.class);
        bus.register(GroomingClient.class);
        bus.register(GroomingReload.class);
        bus.register(MoodVisualClient.class);
        bus.register(MoodVisualReload.class);
        bus.register(BlanketSupport.class);
        bus.register(BlanketSupport.Reload.class);
        bus.register(SleepBlanketRenderer.class);
        FaceCakeClient.initialize();
        // Posted after FaceCakeClient.initialize and after every registration, so registered
        // renderer subscribers see it.
        bus.post(new EntityRenderersEvent.RegisterRenderers());
        // The cake model cache reload is declared to depend on the vanilla models listener, so it
        // runs after models have reloaded.
        ResourceManagerHelper
                .get(class_3264.field_14188).registerReloadListener(
                        new SimpleSynchronousResourceReloadListener() {
                            @Override public class_2960 getFabricId() {
                                return class_2960.method_60655(
                                        "moreanimation", "cake_models");
                            }
                            @Override public Collection<class_2960> getFabricDependencies() {
                                return List.of(ResourceReloadListenerKeys.MODELS);
                            }
                            @Override public void method_14491(class_3300 resources) {
                                FaceCakeModelCache.reloaded();
                            }
                        });
        // Client networking setup follows event registration but precedes the key-mapping and
        // reload-listener events.
        ClientProtocolHandshake.register();
        ClientNetwork.register();
        GameLostAnimation.initClient();
        CustomPackInstaller.install();
        bus.post(new RegisterKeyMappingsEvent());
        // This post reaches InteractionGuardClient.Reload among the others, which adds its own
        // reload listener in response.
        bus.post(new RegisterClientReloadListenersEvent());
        // Fabric end-of-tick callbacks are re-posted as the mod's Post tick events, one for the
        // client and one per client world.
        ClientTickEvents.END_CLIENT_TICK
                .register(c -> bus.post(new ClientTickEvent.Post()));
        ClientTickEvents.END_WORLD_TICK
                .register(w -> bus.post(new LevelTickEvent.Post(w)));
        // Each disconnect first posts LoggingOut, then passes through the listener below.
        ClientPlayConnectionEvents.DISCONNECT.register((h, c) -> bus.post(
                new ClientPlayerNetworkEvent.LoggingOut()));
        // Leaving the server unloads the client world.
        ClientPlayConnectionEvents.DISCONNECT.register((h, c) -> {
            // A disconnect with no world loaded posts no Unload.
            if (c.field_1687 != null) bus.post(new LevelEvent.Unload(c.field_1687));
        });
        ClientEntityEvents.ENTITY_UNLOAD.register((e, w) -> bus.post(
                new EntityLeaveLevelEvent(e, w)));
        ClientEntityEvents.ENTITY_LOAD.register((e, w) -> bus.post(
                new EntityJoinLevelEvent(e, w)));
        // Fabric has no after-sky hook, so the before-entities callback stands in as the AFTER_SKY
        // stage.
        WorldRenderEvents.BEFORE_ENTITIES.register(c -> bus.post(
                new RenderLevelStageEvent(
                        RenderLevelStageEvent.Stage.AFTER_SKY, c)));
        WorldRenderEvents.AFTER_ENTITIES.register(c -> bus.post(
                new RenderLevelStageEvent(
                        RenderLevelStageEvent.Stage.AFTER_ENTITIES, c)));
        // One Fabric callback posts two mod stages in a fixed order: translucent blocks first,
        // then particles.
        WorldRenderEvents.AFTER_TRANSLUCENT.register(c -> {
            bus.post(new RenderLevelStageEvent(
                    RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS, c));
            bus.post(new RenderLevelStageEvent(
                    RenderLevelStageEvent.Stage.AFTER_PARTICLES, c));
        });
        WorldRenderEvents.END.register(c -> bus.post(
                new RenderLevelStageEvent(
                        RenderLevelStageEvent.Stage.AFTER_LEVEL, c)));
        HudRenderCallback.EVENT
                .register((g, t) -> bus.post(new RenderGuiEvent.Post(g)));
        // Cancellation is copied into the mod's hand event and back out, so either side's
        // subscribers can cancel the hand render.
        RenderHandEvent.CALLBACK.register(event -> {
            com.github.QuadaNo.moreanimation.platform.client.RenderHandEvent nativeEvent =
                    new com.github.QuadaNo.moreanimation.platform.client.RenderHandEvent();
            nativeEvent.setCanceled(event.isCanceled()); bus.post(nativeEvent);
            event.setCanceled(nativeEvent.isCanceled());
        });
    }
}
