/* Stand-in for Fabric API's IdentifiableResourceReloadListener: a reload listener with an id and the ids it runs after. */
package net.fabricmc.fabric.api.resource;

import java.util.Collection;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_3302;

public interface IdentifiableResourceReloadListener extends class_3302 {
    class_2960 getFabricId();

    default Collection<class_2960> getFabricDependencies() {
        return List.of();
    }
}
