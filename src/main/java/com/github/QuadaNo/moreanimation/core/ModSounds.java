package com.github.QuadaNo.moreanimation.core;

/** The mod registers no sounds of its own. */
public final class ModSounds {
    /**
     * Callable at startup like the other initializers, but it registers nothing.
     */
    public static void initialize() {}
    private ModSounds() {}
}
