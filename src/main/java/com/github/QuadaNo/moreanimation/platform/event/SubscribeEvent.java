package com.github.QuadaNo.moreanimation.platform.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a static one-argument bus handler; {@link EventBus#register} reads it at run time.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SubscribeEvent {
    /**
     * EventBus reads these attributes at run time, which is why the annotation needs RUNTIME
     * retention.
     */
    EventPriority priority() default EventPriority.NORMAL;

    boolean receiveCanceled() default false;
}
