/* Stand-in for Fabric API's Event: listeners in phases; invoker() calls them in phase order. */
package net.fabricmc.fabric.api.event;

import net.minecraft.class_2960;

public abstract class Event<T> {
    public static final class_2960 DEFAULT_PHASE = class_2960.method_60655("fabric", "default");

    protected volatile T invoker;

    public final T invoker() {
        return this.invoker;
    }

    public abstract void register(T listener);

    public abstract void register(class_2960 phase, T listener);

    /** Listeners of the first phase run before those of the second. */
    public abstract void addPhaseOrdering(class_2960 firstPhase, class_2960 secondPhase);
}
