package com.github.QuadaNo.moreanimation.core;

/**
 * No sound of this mod is referenced anywhere, so nothing is registered.
 */
public final class ModSounds {
    public static void initialize() {}
    private ModSounds() {}
}
