/* Stand-in for Minecraft's class_9801 (MeshData): the vertices a finished buffer holds. */
package net.minecraft;

import java.util.List;

public class class_9801 {
    final String label;
    final List<class_287.Vertex> vertices;

    class_9801(String label, List<class_287.Vertex> vertices) {
        this.label = label;
        this.vertices = vertices;
    }
}
