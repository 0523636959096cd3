/* Stand-in for Minecraft's class_287 (BufferBuilder): records every vertex it is given. */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * Unset elements keep these defaults and the format is never checked; Minecraft throws when a
 * vertex misses an element of its format.
 */
public class class_287 implements class_4588 {
    /** One recorded vertex; colour is packed ARGB, normal as given. */
    public record Vertex(float x, float y, float z, int color, float u, float v, int overlay, int light,
                         float normalX, float normalY, float normalZ) {
    }

    private final List<Vertex> vertices = new ArrayList<>();
    private float x, y, z, u, v, nx, ny, nz;
    private int color = -1, overlay, light;
    private boolean open;

    private final String label;

    public class_287(String label) {
        this.label = label;
    }

    private void flush() {
        if (open) vertices.add(new Vertex(x, y, z, color, u, v, overlay, light, nx, ny, nz));
        open = false;
    }

    @Override
    public class_4588 method_22912(float x, float y, float z) {
        flush();
        this.x = x;
        this.y = y;
        this.z = z;
        color = -1;
        u = v = nx = ny = nz = 0;
        overlay = light = 0;
        open = true;
        return this;
    }

    @Override
    public class_4588 method_1336(int red, int green, int blue, int alpha) {
        color = (alpha & 255) << 24 | (red & 255) << 16 | (green & 255) << 8 | blue & 255;
        return this;
    }

    @Override
    public class_4588 method_22913(float u, float v) {
        this.u = u;
        this.v = v;
        return this;
    }

    @Override
    public class_4588 method_60796(int u, int v) {
        overlay = (v & 65535) << 16 | u & 65535;
        return this;
    }

    @Override
    public class_4588 method_22921(int u, int v) {
        light = (v & 65535) << 16 | u & 65535;
        return this;
    }

    @Override
    public class_4588 method_22914(float x, float y, float z) {
        nx = x;
        ny = y;
        nz = z;
        return this;
    }

    /** The vertices recorded so far (host). */
    public List<Vertex> vertices() {
        flush();
        return vertices;
    }

    /** Ends the buffer into a mesh holding its vertices. */
    public class_9801 method_60800() {
        // Minecraft throws on an empty buffer; this stub returns an empty mesh.
        return new class_9801(label, List.copyOf(vertices()));
    }
}
