/*
 * Converts between camera-relative render points and world positions by adding or subtracting the
 * current camera position. worldPass only forwards to StandingHandRenderSpace.
 */
package com.github.QuadaNo.moreanimation.client;

import net.minecraft.class_243;
import net.minecraft.class_310;

import org.joml.Vector3f;

/** Converts between camera-relative render positions and world positions. */
public final class MaidSurfaceRenderSpace {
    private MaidSurfaceRenderSpace() {}

    public static boolean worldPass() { return StandingHandRenderSpace.worldPass(); }

    public static class_243 world(Vector3f point) {
        // A camera at (100,64,0) and a point (1,2,3) give the world position (101,66,3).
        return class_310.method_1551().field_1773.method_19418().method_19326()
                .method_1031(point.x, point.y, point.z);
    }

    public static Vector3f rendered(class_243 point) {
        class_243 relative = point.method_1020(
                class_310.method_1551().field_1773.method_19418().method_19326());
        // The world offset is narrowed from double to float.
        return new Vector3f((float) relative.field_1352, (float) relative.field_1351,
                (float) relative.field_1350);
    }
}
