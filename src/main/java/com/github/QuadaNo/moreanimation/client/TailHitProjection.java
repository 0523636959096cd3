package com.github.QuadaNo.moreanimation.client;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joml.Vector3f;

/** Tail joints captured from the world render pass: per maid, each tail's joint pivots from root to tip, in render space. */
public final class TailHitProjection {
    private TailHitProjection() {}

    private static final Map<Integer, Map<String, List<Vector3f>>> TAILS = new HashMap<>();

    public static void clear() {
        TAILS.clear();
    }

    public static void capture(int id, Map<String, List<Vector3f>> tails) {
        // Only the world's entity pass is captured; GUI and hand renders use other transforms.
        if (!MaidSurfaceRenderSpace.worldPass()) return;
        TAILS.put(id, Map.copyOf(tails));
    }
}
