package com.github.QuadaNo.moreanimation.compat.util;

/** Installs the maid model pack bundled with the mod. None is bundled, so nothing is installed. */
public final class CustomPackInstaller {
    private CustomPackInstaller() {}

    /**
     * The body is empty, so calling it any number of times changes nothing.
     */
    public static void install() {
    }
}
