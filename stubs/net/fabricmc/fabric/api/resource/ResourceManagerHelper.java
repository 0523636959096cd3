/* Stand-in for Fabric API's ResourceManagerHelper: the reload listeners added for a pack type. */
package net.fabricmc.fabric.api.resource;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_2960;
import net.minecraft.class_3264;

public final class ResourceManagerHelper {
    private static final Map<class_3264, ResourceManagerHelper> HELPERS = new EnumMap<>(class_3264.class);
    private final List<IdentifiableResourceReloadListener> listeners = new ArrayList<>();

    public static ResourceManagerHelper get(class_3264 type) {
        return HELPERS.computeIfAbsent(type, t -> new ResourceManagerHelper());
    }

    /**
     * A repeated id throws here, while Fabric only logs a warning and skips the second listener.
     */
    public void registerReloadListener(IdentifiableResourceReloadListener listener) {
        for (IdentifiableResourceReloadListener other : listeners) {
            if (other.getFabricId().equals(listener.getFabricId())) {
                throw new IllegalStateException("Tried to register resource reload listener " + listener.getFabricId() + " twice!");
            }
        }
        listeners.add(listener);
    }

    /**
     * The listeners in run order (host): the game's own listeners run first, so only dependencies on other
     * added listeners hold one back; otherwise registration order.
     */
    public List<IdentifiableResourceReloadListener> listeners() {
        Set<class_2960> added = new HashSet<>();
        listeners.forEach(l -> added.add(l.getFabricId()));
        List<IdentifiableResourceReloadListener> sorted = new ArrayList<>();
        Set<class_2960> done = new HashSet<>();
        List<IdentifiableResourceReloadListener> pending = new ArrayList<>(listeners);
        while (!pending.isEmpty()) {
            IdentifiableResourceReloadListener next = pending.stream().filter(l -> l.getFabricDependencies().stream()
                    .allMatch(d -> done.contains(d) || !added.contains(d))).findFirst()
                    .orElseThrow(() -> new IllegalStateException("Cyclic resource reload listener dependencies"));
            pending.remove(next);
            sorted.add(next);
            done.add(next.getFabricId());
        }
        return sorted;
    }
}
