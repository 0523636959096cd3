package com.github.QuadaNo.moreanimation.client;

import java.util.Map;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Face areas of the world render pass. No face interaction runs on the client, so no face is kept:
 * bone names stay as given and no bone takes a face role.
 */
public final class FaceHitProjection {
    private FaceHitProjection() {}

    public static void clear() {
    }

    public static void capture(int id, Matrix4f head, float halfWidth, float halfHeight, Map<String, Vector3f> anchors) {
    }

    /**
     * Returns the name unchanged, so a lookup by normalized name matches the raw bone name.
     */
    public static String normalized(String name) {
        return name;
    }

    /**
     * Every name gets the same result, so no bone takes a face role.
     */
    public static String role(String name) {
        return "";
    }

    /**
     * Every bone has priority 0, so no eye bone ranks above another.
     */
    public static int eyePriority(String name) {
        return 0;
    }
}
