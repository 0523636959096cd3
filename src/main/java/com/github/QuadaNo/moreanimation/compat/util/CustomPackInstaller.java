package com.github.QuadaNo.moreanimation.compat.util;

/** Installs the maid model pack bundled with the mod. This build bundles none, so there is nothing to install. */
public final class CustomPackInstaller {
    private CustomPackInstaller() {}

    public static void install() {
    }
}
