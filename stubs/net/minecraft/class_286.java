/* Stand-in for Minecraft's class_286 (BufferUploader): draws a finished mesh. */
package net.minecraft;

import net.minecraft.client.main.Trace;

public class class_286 {
    public static void method_43433(class_9801 mesh) {
        // Only logs; Minecraft draws the mesh and closes it.
        Trace.log("draw", mesh.label + " " + mesh.vertices.size());
    }
}
