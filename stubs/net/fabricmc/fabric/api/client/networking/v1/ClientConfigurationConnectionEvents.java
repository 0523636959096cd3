/* Stand-in for Fabric API's ClientConfigurationConnectionEvents: configuration completed or left. */
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_310;
import net.minecraft.class_8674;

public final class ClientConfigurationConnectionEvents {
    public static final Event<Complete> COMPLETE = EventFactory.createArrayBacked(Complete.class, listeners -> (handler, client) -> {
        for (Complete l : listeners) l.onConfigurationComplete(handler, client);
    });
    public static final Event<Disconnect> DISCONNECT = EventFactory.createArrayBacked(Disconnect.class, listeners -> (handler, client) -> {
        for (Disconnect l : listeners) l.onConfigurationDisconnect(handler, client);
    });

    private ClientConfigurationConnectionEvents() {
    }

    @FunctionalInterface
    public interface Complete {
        void onConfigurationComplete(class_8674 handler, class_310 client);
    }

    @FunctionalInterface
    public interface Disconnect {
        void onConfigurationDisconnect(class_8674 handler, class_310 client);
    }
}
