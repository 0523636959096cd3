/* Stand-in for Fabric API's ClientEntityEvents: an entity added to or removed from the client world. */
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_1297;
import net.minecraft.class_638;

public final class ClientEntityEvents {
    public static final Event<Load> ENTITY_LOAD = EventFactory.createArrayBacked(Load.class, listeners -> (entity, world) -> {
        for (Load l : listeners) l.onLoad(entity, world);
    });
    public static final Event<Unload> ENTITY_UNLOAD = EventFactory.createArrayBacked(Unload.class, listeners -> (entity, world) -> {
        for (Unload l : listeners) l.onUnload(entity, world);
    });

    private ClientEntityEvents() {
    }

    @FunctionalInterface
    public interface Load {
        void onLoad(class_1297 entity, class_638 world);
    }

    @FunctionalInterface
    public interface Unload {
        void onUnload(class_1297 entity, class_638 world);
    }
}
