/*
 * Builds and caches one flattened mesh per value of the class_2272.field_10739 property, taken
 * from class_2246.field_10183's model in that state, and replays the mesh into a vertex consumer.
 * load gathers every quad from the six directions plus the null side using a fixed seed. It copies
 * five floats per vertex out of the packed data and stores one normal per quad. draw builds the
 * cache lazily on first use. clear drops it, and reloaded drops and rebuilds it at once. The
 * rebuild and draw counters only feed metrics.
 */
package com.github.QuadaNo.moreanimation.facecake;

import java.util.ArrayList;
import java.util.List;

import org.joml.Vector3f;

public final class FaceCakeModelCache {
    /**
     * Indexed directly by property value. A slot stays null when no model was found, and draw
     * skips such slots.
     */
    private static Mesh[] stages;
    /**
     * Scratch vector reused for each quad's transformed normal.
     */
    private static final Vector3f NORMAL = new Vector3f();
    private static long rebuilds;
    private static long draws;

    /**
     * vertices holds 20 floats per quad, 5 for each of its 4 vertices, and normals holds 3 floats
     * per quad.
     */
    private record Mesh(net.minecraft.class_1087 model, float[] vertices, float[] normals) {}

    private FaceCakeModelCache() {}

    public static void clear() {
        stages = null;
    }

    public static void reloaded() {
        clear();
        load(null);
    }

    private static void load(java.util.Map<net.minecraft.class_1091, net.minecraft.class_1087> baked) {
        var values = net.minecraft.class_2272.field_10739.method_11898();
        // Sized to the largest property value plus one so values index slots directly; for
        // example, values 0 to 6 give 7 slots. The fallback of 6 applies only to an empty value
        // set.
        stages = new Mesh[values.stream().mapToInt(Integer::intValue).max().orElse(6) + 1];
        // The seed is reset to 42 before each query, so every rebuild yields the same quads even
        // from models that choose by random.
        net.minecraft.class_5819 random = net.minecraft.class_5819.method_43049(42);
        for (int stage : values) {
            var state = net.minecraft.class_2246.field_10183.method_9564()
                    .method_11657(net.minecraft.class_2272.field_10739, stage);
            var model = baked == null
                    ? net.minecraft.class_310.method_1551().method_1541().method_3349(state)
                    : baked.get(net.minecraft.class_773.method_3340(state));
            if (model == null) {
                continue;
            }
            List<net.minecraft.class_777> quads = new ArrayList<>();
            for (var direction : net.minecraft.class_2350.values()) {
                random.method_43052(42);
                quads.addAll(model.method_4707(state, direction, random));
            }
            random.method_43052(42);
            quads.addAll(model.method_4707(state, null, random));
            float[] vertices = new float[quads.size() * 4 * 5];
            float[] normals = new float[quads.size() * 3];
            int v = 0;
            int n = 0;
            for (var quad : quads) {
                // The stored normal is the quad's direction axis, not one computed from its
                // vertices.
                var direction = quad.method_3358();
                normals[n++] = direction.method_10148();
                normals[n++] = direction.method_10164();
                normals[n++] = direction.method_10165();
                int[] data = quad.method_3357();
                // stride is the number of ints per vertex. Offsets 0 to 2 and 4 to 5 are copied,
                // and draw passes the first three as the position and the last two to
                // method_22913.
                int stride = data.length / 4;
                for (int i = 0; i < 4; i++) {
                    int start = i * stride;
                    vertices[v++] = Float.intBitsToFloat(data[start]);
                    vertices[v++] = Float.intBitsToFloat(data[start + 1]);
                    vertices[v++] = Float.intBitsToFloat(data[start + 2]);
                    vertices[v++] = Float.intBitsToFloat(data[start + 4]);
                    vertices[v++] = Float.intBitsToFloat(data[start + 5]);
                }
            }
            stages[stage] = new Mesh(model, vertices, normals);
        }
        rebuilds++;
    }

    public static void draw(int stage, net.minecraft.class_4587.class_4665 pose,
            net.minecraft.class_4588 buffer, int light) {
        if (stages == null) {
            load(null);
        }
        // Negative, too-large or empty stages draw nothing.
        if (stage < 0 || stage >= stages.length || stages[stage] == null) {
            return;
        }
        draws++;
        Mesh mesh = stages[stage];
        float[] vertices = mesh.vertices;
        for (int quad = 0; quad < mesh.normals.length / 3; quad++) {
            int n = quad * 3;
            // The normal is transformed by method_23762's matrix and renormalised once per quad,
            // then shared by the quad's four vertices.
            pose.method_23762().transform(NORMAL.set(mesh.normals[n], mesh.normals[n + 1], mesh.normals[n + 2])).normalize();
            for (int vertex = 0; vertex < 4; vertex++) {
                // Mirrors load's layout of 20 floats per quad and 5 per vertex; for example, quad
                // 2, vertex 3 starts at index 55.
                int i = quad * 20 + vertex * 5;
                // Color is fixed opaque white and the overlay is the constant
                // class_4608.field_21444; only light varies between calls.
                buffer.method_22918(pose.method_23761(), vertices[i], vertices[i + 1], vertices[i + 2])
                        .method_1336(255, 255, 255, 255).method_22913(vertices[i + 3], vertices[i + 4])
                        .method_22922(net.minecraft.class_4608.field_21444).method_60803(light)
                        .method_22914(NORMAL.x, NORMAL.y, NORMAL.z);
            }
        }
    }

    public static String metrics() {
        // models counts array slots, including null ones, not meshes actually built.
        return "models=" + (stages == null ? 0 : stages.length) + " rebuilds=" + rebuilds
                + " draws=" + draws;
    }
}
