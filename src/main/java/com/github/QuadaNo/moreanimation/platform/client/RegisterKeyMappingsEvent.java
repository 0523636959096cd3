/*
 * Hands each key binding straight to Fabric's KeyBindingHelper.registerKeyBinding and discards the
 * binding it returns.
 */
package com.github.QuadaNo.moreanimation.platform.client;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_304;

public final class RegisterKeyMappingsEvent {
    public void register(class_304 binding) {
        KeyBindingHelper.registerKeyBinding(binding);
    }
}
