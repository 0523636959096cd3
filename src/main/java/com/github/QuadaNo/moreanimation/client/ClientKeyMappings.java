/*
 * Declares the grooming key, which defaults to G, and the face cake key, which defaults to V, in
 * one shared category. The registration event handler passes these two instances on, in that
 * order.
 */
package com.github.QuadaNo.moreanimation.client;

import com.github.QuadaNo.moreanimation.platform.client.RegisterKeyMappingsEvent;
import com.github.QuadaNo.moreanimation.platform.event.SubscribeEvent;

import net.minecraft.class_304;

import org.lwjgl.glfw.GLFW;

public final class ClientKeyMappings {
    private ClientKeyMappings() {}

    private static final String CATEGORY = "key.categories.moreanimation";
    /**
     * The key is built once when the class loads, so the event and any other code see the same
     * instance.
     */
    public static final class_304 GROOMING = new class_304("key.moreanimation.grooming", GLFW.GLFW_KEY_G, CATEGORY);
    public static final class_304 FACE_CAKE = new class_304("key.moreanimation.face_cake", GLFW.GLFW_KEY_V, CATEGORY);

    @SubscribeEvent
    public static void register(RegisterKeyMappingsEvent event) {
        event.register(GROOMING);
        event.register(FACE_CAKE);
    }
}
