package com.github.QuadaNo.moreanimation.client;

/** Counts resource reloads, so state aligned against the loaded animations can tell they changed. */
public final class ProtectedExpressionBones {
    private ProtectedExpressionBones() {}

    private static long generation;

    public static long resourceGeneration() {
        return generation;
    }

    public static void reload() {
        // A stored value that differs from resourceGeneration means a reload happened since it was
        // taken.
        generation++;
    }
}
