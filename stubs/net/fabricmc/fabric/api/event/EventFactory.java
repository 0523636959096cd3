/* Stand-in for Fabric API's EventFactory: array-backed events with phases (ordered by addPhaseOrdering, ties by id). */
package net.fabricmc.fabric.api.event;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.class_2960;

public final class EventFactory {
    private EventFactory() {
    }

    public static <T> Event<T> createArrayBacked(Class<? super T> type, Function<T[], T> invokerFactory) {
        return new ArrayBacked<>(type, invokerFactory);
    }

    /** An event whose phases run in the given order (DEFAULT_PHASE must be one of them). */
    public static <T> Event<T> createWithPhases(Class<? super T> type, Function<T[], T> invokerFactory, class_2960... defaultPhases) {
        // Fabric API throws IllegalArgumentException when the phases lack DEFAULT_PHASE; this stub
        // never checks for it.
        Event<T> event = createArrayBacked(type, invokerFactory);
        for (int i = 1; i < defaultPhases.length; i++) event.addPhaseOrdering(defaultPhases[i - 1], defaultPhases[i]);
        return event;
    }

    private static final class ArrayBacked<T> extends Event<T> {
        private final Class<? super T> type;
        private final Function<T[], T> invokerFactory;
        private final Map<class_2960, List<T>> phases = new LinkedHashMap<>();
        private final Map<class_2960, Set<class_2960>> after = new LinkedHashMap<>();

        ArrayBacked(Class<? super T> type, Function<T[], T> invokerFactory) {
            this.type = type;
            this.invokerFactory = invokerFactory;
            this.phases.put(DEFAULT_PHASE, new ArrayList<>());
            this.update();
        }

        @Override
        public void register(T listener) {
            this.register(DEFAULT_PHASE, listener);
        }

        @Override
        public synchronized void register(class_2960 phase, T listener) {
            if (phase == null || listener == null) throw new NullPointerException("Tried to register a null listener or phase");
            this.phases.computeIfAbsent(phase, p -> new ArrayList<>()).add(listener);
            this.update();
        }

        @Override
        public synchronized void addPhaseOrdering(class_2960 firstPhase, class_2960 secondPhase) {
            if (firstPhase.equals(secondPhase)) throw new IllegalArgumentException("Tried to add a phase that depends on itself.");
            this.phases.computeIfAbsent(firstPhase, p -> new ArrayList<>());
            this.phases.computeIfAbsent(secondPhase, p -> new ArrayList<>());
            this.after.computeIfAbsent(firstPhase, p -> new HashSet<>()).add(secondPhase);
            this.update();
        }

        /** Phases in an order that keeps every ordering; free choices go by id. */
        private List<class_2960> sortedPhases() {
            Map<class_2960, Integer> incoming = new LinkedHashMap<>();
            this.phases.keySet().forEach(p -> incoming.put(p, 0));
            this.after.values().forEach(next -> next.forEach(p -> incoming.merge(p, 1, Integer::sum)));
            PriorityQueue<class_2960> ready = new PriorityQueue<>(Comparator.naturalOrder());
            incoming.forEach((p, n) -> {
                if (n == 0) ready.add(p);
            });
            List<class_2960> sorted = new ArrayList<>();
            while (!ready.isEmpty()) {
                class_2960 p = ready.poll();
                sorted.add(p);
                for (class_2960 next : this.after.getOrDefault(p, Set.of())) {
                    if (incoming.merge(next, -1, Integer::sum) == 0) ready.add(next);
                }
            }
            // Fabric API does not throw on a cyclic ordering: it orders the phases in the cycle by
            // id. Here the call that closes the cycle throws.
            if (sorted.size() != this.phases.size()) throw new IllegalStateException("Cyclic event phase ordering");
            return sorted;
        }

        @SuppressWarnings("unchecked")
        private void update() {
            List<T> all = new ArrayList<>();
            for (class_2960 phase : this.sortedPhases()) all.addAll(this.phases.get(phase));
            T[] array = all.toArray((T[]) Array.newInstance(this.type, all.size()));
            this.invoker = this.invokerFactory.apply(array);
        }
    }
}
