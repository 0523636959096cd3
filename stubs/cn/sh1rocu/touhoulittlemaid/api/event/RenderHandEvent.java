/* Stand-in for the maid mod's Fabric RenderHandEvent: posted before the first-person hand is drawn; cancelling it skips the hand. */
package cn.sh1rocu.touhoulittlemaid.api.event;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;

public class RenderHandEvent extends CancellableEvent {
    public static final Event<Callback> CALLBACK = EventFactory.createArrayBacked(Callback.class, listeners -> event -> {
        for (Callback listener : listeners) listener.onRenderHand(event);
    });

    @FunctionalInterface
    public interface Callback {
        void onRenderHand(RenderHandEvent event);
    }
}
