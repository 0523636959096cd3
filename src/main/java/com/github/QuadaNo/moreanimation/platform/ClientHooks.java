package com.github.QuadaNo.moreanimation.platform;

import java.util.function.BiPredicate;
import java.util.function.IntConsumer;

import net.minecraft.class_1297;

/**
 * Client-only callbacks that shared code calls without importing client classes; the platform
 * layer supplies the implementations.
 */
public final class ClientHooks {

    /** Opens the expression screen for the given entity id. */
    public static IntConsumer expressionScreen;

    /** Whether the first entity is paired with the second. */
    public static BiPredicate<class_1297, class_1297> paired;

    /**
     * Throws a NullPointerException if the platform layer has not set expressionScreen before this
     * is called.
     */
    public static void openExpressionScreen(int entityId) {
        expressionScreen.accept(entityId);
    }

    /**
     * Throws a NullPointerException if paired has not been assigned.
     */
    public static boolean paired(class_1297 self, class_1297 other) {
        return paired.test(self, other);
    }
}
