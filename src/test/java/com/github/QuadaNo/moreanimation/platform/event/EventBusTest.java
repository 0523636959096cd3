/*
 * Exercises EventBus dispatch with annotated static handlers and lambda listeners: priority order,
 * cancellation, exact-class matching, posting at a single priority, and refusal of instance
 * methods. Handlers append to the shared CALLS list. setUp clears it and builds a fresh bus with
 * Handlers registered, so no test sees another's calls.
 */
package com.github.QuadaNo.moreanimation.platform.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import cn.sh1rocu.touhoulittlemaid.api.event.CancellableEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class EventBusTest {
    static final List<String> CALLS = new ArrayList<>();

    static final class Ping extends EventBus.Cancellable {
    }

    static final class MaidPing extends CancellableEvent {
    }

    static final class Handlers {
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void lowest(Ping e) { CALLS.add("lowest"); }

        @SubscribeEvent
        public static void normal(Ping e) { CALLS.add("normal"); }

        @SubscribeEvent(priority = EventPriority.HIGHEST)
        public static void highest(Ping e) { CALLS.add("highest"); }

        /**
         * LOW with receiveCanceled: it still runs after a cancel and records the flag it saw.
         */
        @SubscribeEvent(priority = EventPriority.LOW, receiveCanceled = true)
        public static void seesCanceled(Ping e) { CALLS.add("low-canceled=" + e.isCanceled()); }

        /**
         * Cancels at HIGHEST, so afterMaid at normal priority never runs.
         */
        @SubscribeEvent(priority = EventPriority.HIGHEST)
        public static void cancelMaid(MaidPing e) { CALLS.add("cancel"); e.setCanceled(true); }

        @SubscribeEvent
        public static void afterMaid(MaidPing e) { CALLS.add("after"); }

        /**
         * The only handler for a LivingDamageEvent class, so posting Post shows that Pre handlers
         * are not reached.
         */
        @SubscribeEvent
        public static void pre(LivingDamageEvent.Pre e) { CALLS.add("pre"); }
    }

    /**
     * Holds an instance method, which register must reject.
     */
    static final class Bad {
        @SubscribeEvent
        public void notStatic(Ping e) { }
    }

    EventBus bus;

    @BeforeEach
    void setUp() {
        CALLS.clear();
        bus = new EventBus();
        bus.register(Handlers.class);
    }

    @Test
    void handlersRunByPriorityThenRegistrationOrder() {
        // Per the expected order, the lambda runs at normal priority after the annotated normal
        // handler.
        bus.addListener(Ping.class, e -> CALLS.add("listener"));
        bus.post(new Ping());
        assertEquals(List.of("highest", "normal", "listener", "low-canceled=false", "lowest"), CALLS);
    }

    @Test
    void canceledEventReachesOnlyHandlersThatReceiveCanceled() {
        // The cancel happens at normal priority, so highest and normal run, the LOW
        // receiveCanceled handler sees true, and lowest is skipped.
        bus.addListener(Ping.class, e -> e.setCanceled(true));
        bus.post(new Ping());
        assertEquals(List.of("highest", "normal", "low-canceled=true"), CALLS);
        CALLS.clear();
        // A maid-API CancellableEvent cancelled at HIGHEST stops the normal handler in the same
        // way.
        bus.post(new MaidPing());
        assertEquals(List.of("cancel"), CALLS);
    }

    @Test
    void matchingIsByExactClassAndPhaseSelectsOnePriority() {
        // Post gets no call from the Pre handler: matching is by the exact posted class.
        bus.post(new LivingDamageEvent.Post(null, null, 1.0F));
        assertEquals(List.of(), CALLS);
        // Passing a priority runs only the handlers at that priority, here just lowest.
        bus.post(new Ping(), EventPriority.LOWEST);
        assertEquals(List.of("lowest"), CALLS);
    }

    @Test
    void nonStaticHandlerIsRefused() {
        assertThrows(IllegalArgumentException.class, () -> bus.register(Bad.class));
    }
}
