/* Stand-in for Minecraft's class_777 (BakedQuad): four packed vertices (x, y, z, colour, u, v, light, normal) and a face. */
package net.minecraft;

public class class_777 {
    private final int[] vertices;
    private final class_2350 face;

    public class_777(int[] vertices, class_2350 face) {
        this.vertices = vertices;
        this.face = face;
    }

    public int[] method_3357() {
        return vertices;
    }

    public class_2350 method_3358() {
        return face;
    }
}
