/* Stand-in for Minecraft's class_2370 (SimpleRegistry): entries in registration order; tag contents bound by the host. */
package net.minecraft;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.client.main.Trace;

public class class_2370<T> implements class_2378<T> {
    private final class_5321<? extends class_2378<T>> key;
    private final Map<class_2960, class_6880.class_6883<T>> byId = new LinkedHashMap<>();
    private final Map<T, class_6880.class_6883<T>> byValue = new HashMap<>();
    /**
     * Tag contents are only what bindTag adds; the game fills tags from data packs.
     */
    private final Map<class_6862<T>, Set<T>> tags = new HashMap<>();
    private final Function<class_2960, T> loader;

    public class_2370(class_5321<? extends class_2378<T>> key) {
        this(key, null);
    }

    /** Host: a registry that loads an unknown id through the loader (data-driven entries, read on first use). */
    public class_2370(class_5321<? extends class_2378<T>> key, Function<class_2960, T> loader) {
        this.key = key;
        this.loader = loader;
    }

    /**
     * There is no frozen check, so entries can be added at any time, where the game's registry
     * throws once frozen; a duplicate id throws here as it does there.
     */
    synchronized void add(class_2960 id, T entry) {
        if (this.byId.containsKey(id)) throw new IllegalStateException("Duplicate registration: " + id + " in " + this.key);
        @SuppressWarnings("unchecked")
        class_6880.class_6883<T> reference = new class_6880.class_6883<>(class_5321.method_29179((class_5321<class_2378<T>>) this.key, id), entry);
        this.byId.put(id, reference);
        this.byValue.put(entry, reference);
        // The game's own content is left out of the record: the mods registered the rest.
        if (!id.method_12836().equals("minecraft")) Trace.log("register", this.key.method_29177().method_12832() + " " + id);
    }

    /** Host: sets the contents of a tag. */
    @SafeVarargs
    public final void bindTag(class_6862<T> tag, T... values) {
        this.tags.computeIfAbsent(tag, t -> new HashSet<>()).addAll(Set.of(values));
    }

    boolean isIn(T value, class_6862<T> tag) {
        Set<T> values = this.tags.get(tag);
        return values != null && values.contains(value);
    }

    @Override
    public class_5321<? extends class_2378<T>> method_30517() {
        return this.key;
    }

    @Override
    public class_2960 method_10221(T entry) {
        class_6880.class_6883<T> reference = this.byValue.get(entry);
        return reference == null ? null : reference.method_40237().method_29177();
    }

    @Override
    public synchronized T method_10223(class_2960 id) {
        class_6880.class_6883<T> reference = this.byId.get(id);
        if (reference == null && this.loader != null) {
            T loaded = this.loader.apply(id);
            if (loaded != null) {
                this.add(id, loaded);
                return loaded;
            }
        }
        return reference == null ? null : reference.comp_349();
    }

    @Override
    public Optional<class_6880.class_6883<T>> method_40264(class_5321<T> key) {
        if (this.method_10223(key.method_29177()) == null) return Optional.empty();
        return Optional.of(this.byId.get(key.method_29177()));
    }

    @Override
    public Iterator<T> iterator() {
        return this.byId.values().stream().map(class_6880.class_6883::comp_349).iterator();
    }

    @Override
    public String toString() {
        return "Registry[" + this.key.method_29177() + "]";
    }
}
