/* Stand-in for the maid mod's simplebedrockmodel BedrockCube: a box in pixels that emits its six faces. */
package com.github.tartaricacid.simplebedrockmodel.client.bedrock.model;

import net.minecraft.class_4587;
import net.minecraft.class_4588;

import org.joml.Vector3f;

public class BedrockCube {
    private final float minX, minY, minZ, maxX, maxY, maxZ;

    public BedrockCube(float x, float y, float z, float width, float height, float depth) {
        this.minX = x;
        this.minY = y;
        this.minZ = z;
        this.maxX = x + width;
        this.maxY = y + height;
        this.maxZ = z + depth;
    }

    /** Emits the faces (block units) through the pose; normals holds the six transformed face normals afterwards. */
    public void compile(class_4587.class_4665 pose, Vector3f[] normals, class_4588 consumer, int light, int overlay,
                        float red, float green, float blue, float alpha) {
        // Corners by bit: 1 = max x, 2 = max y, 4 = max z; faces counter-clockwise seen from outside.
        int[][] faces = {{0, 1, 5, 4}, {6, 7, 3, 2}, {1, 0, 2, 3}, {4, 5, 7, 6}, {0, 4, 6, 2}, {5, 1, 3, 7}};
        float[][] directions = {{0, -1, 0}, {0, 1, 0}, {0, 0, -1}, {0, 0, 1}, {-1, 0, 0}, {1, 0, 0}};
        for (int f = 0; f < 6; f++) {
            normals[f].set(directions[f][0], directions[f][1], directions[f][2]);
            pose.method_23762().transform(normals[f]);
            for (int c : faces[f]) {
                float x = ((c & 1) == 0 ? minX : maxX) / 16F, y = ((c & 2) == 0 ? minY : maxY) / 16F, z = ((c & 4) == 0 ? minZ : maxZ) / 16F;
                Vector3f p = pose.method_23761().transformPosition(x, y, z, new Vector3f());
                // UV is always 0, 0 here; the library's cube maps texture coordinates for each
                // face.
                consumer.method_23919(p.x, p.y, p.z, ((int) (alpha * 255) << 24) | ((int) (red * 255) << 16) | ((int) (green * 255) << 8)
                        | (int) (blue * 255), 0, 0, overlay, light, normals[f].x, normals[f].y, normals[f].z);
            }
        }
    }
}
