/*
 * Small event bus that dispatches by the exact runtime class of the posted object. Handlers come
 * from addListener lambdas or from static one-argument methods annotated with SubscribeEvent. All
 * of them sit in one list sorted by priority ordinal. post walks a snapshot of that list and skips
 * handlers for other classes, for other phases, or for canceled events they did not opt into.
 */
package com.github.QuadaNo.moreanimation.platform.event;

import cn.sh1rocu.touhoulittlemaid.api.event.CancellableEvent;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

public final class EventBus {
    public static final EventBus INSTANCE = new EventBus();

    /**
     * Base for events that handlers can cancel; once an event is canceled, post skips later
     * handlers that lack receiveCanceled.
     */
    public static class Cancellable {
        private boolean canceled;

        public boolean isCanceled() {
            return this.canceled;
        }

        public void setCanceled(boolean canceled) {
            this.canceled = canceled;
        }
    }

    /**
     * priority holds an EventPriority ordinal, so lower numbers run first.
     */
    private record Handler(Class<?> type, int priority, boolean receiveCanceled, Consumer<Object> callback) {
    }

    private final List<Handler> handlers = new ArrayList<>();

    public <T> void addListener(Class<T> type, Consumer<T> callback) {
        // Priority 2 is the NORMAL ordinal, and listeners added here never receive canceled
        // events. List.sort is stable, so equal priorities keep their insertion order.
        this.handlers.add(new Handler(type, 2, false, e -> callback.accept(type.cast(e))));
        this.handlers.sort(Comparator.comparingInt(Handler::priority));
    }

    public void register(Class<?> type) {
        // Scans only methods declared by the class itself, not inherited ones.
        for (Method method : type.getDeclaredMethods()) {
            SubscribeEvent annotation = method.getAnnotation(SubscribeEvent.class);
            if (annotation == null) continue;
            // An annotated method that is not static or does not take exactly one parameter aborts
            // registration with that method's description.
            if (!Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 1)
                throw new IllegalArgumentException(method.toString());
            this.handlers.add(new Handler(method.getParameterTypes()[0], annotation.priority().ordinal(), annotation.receiveCanceled(), e -> {
                try {
                    // The receiver is null because only static methods pass the check above;
                    // reflection failures are rethrown unchecked with the method attached.
                    method.invoke(null, e);
                } catch (ReflectiveOperationException ex) {
                    throw new IllegalStateException("事件执行失败：" + method, ex);
                }
            }));
        }
        this.handlers.sort(Comparator.comparingInt(Handler::priority));
    }

    public void post(Object event) {
        this.post(event, null);
    }

    /**
     * phase limits dispatch to handlers of that one priority, so a caller can post the same event
     * once per phase; null runs every priority in order.
     */
    public void post(Object event, EventPriority phase) {
        // Iterating a copy lets a handler register listeners during dispatch; those new handlers
        // take part from the next post.
        for (Handler handler : List.copyOf(this.handlers)) {
            // Exact class match: a handler for PlayerInteractEvent does not receive a posted
            // RightClickBlock.
            if (handler.type() != event.getClass()) continue;
            if (phase != null && handler.priority() != phase.ordinal()) continue;
            // The canceled state is read again before each handler, so a HIGHEST handler that
            // cancels hides the event from NORMAL handlers; both this bus's Cancellable and the
            // imported CancellableEvent are honored.
            if (!handler.receiveCanceled() && event instanceof Cancellable cancellable && cancellable.isCanceled())
                continue;
            if (!handler.receiveCanceled() && event instanceof CancellableEvent cancellable && cancellable.isCanceled())
                continue;
            handler.callback().accept(event);
        }
    }
}
