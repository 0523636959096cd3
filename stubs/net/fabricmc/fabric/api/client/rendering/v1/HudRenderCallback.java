/* Stand-in for Fabric API's HudRenderCallback: drawn after the HUD of each frame in a world. */
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_332;
import net.minecraft.class_9779;

@FunctionalInterface
public interface HudRenderCallback {
    Event<HudRenderCallback> EVENT = EventFactory.createArrayBacked(HudRenderCallback.class, listeners -> (graphics, tickCounter) -> {
        for (HudRenderCallback l : listeners) l.onHudRender(graphics, tickCounter);
    });

    void onHudRender(class_332 graphics, class_9779 tickCounter);
}
