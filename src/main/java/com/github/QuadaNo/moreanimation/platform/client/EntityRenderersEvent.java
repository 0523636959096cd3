/*
 * Passes each renderer registration straight to Fabric's EntityRendererRegistry, and the provider
 * is tied to the same entity type parameter as the type.
 */
package com.github.QuadaNo.moreanimation.platform.client;

import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_5617;

public final class EntityRenderersEvent {
    public static final class RegisterRenderers {
        public <T extends class_1297> void registerEntityRenderer(class_1299<T> type, class_5617<T> provider) {
            EntityRendererRegistry.register(type, provider);
        }
    }
}
