/* Stand-in for Fabric API's PlayerLookup. */
package net.fabricmc.fabric.api.networking.v1;

import java.util.Collection;
import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class PlayerLookup {
    private PlayerLookup() {
    }

    /** Players tracking the entity (not the entity itself). */
    public static Collection<class_3222> tracking(class_1297 entity) {
        // Outside a server world this stub gives an empty list; Fabric throws instead.
        return entity.method_37908() instanceof class_3218 world ? world.trackingPlayers(entity) : List.of();
    }
}
