/* Stand-in for Fabric API's KeyBindingHelper. */
package net.fabricmc.fabric.api.client.keybinding.v1;

import net.minecraft.class_304;
import net.minecraft.class_3675;

public final class KeyBindingHelper {
    private KeyBindingHelper() {
    }

    /** Key mappings work from their creation here; registering only hands the mapping back. */
    public static class_304 registerKeyBinding(class_304 keyBinding) {
        // Unlike Fabric API, registering the same mapping twice does not throw.
        return keyBinding;
    }

    public static class_3675.class_306 getBoundKeyOf(class_304 keyBinding) {
        return keyBinding.boundKey();
    }
}
