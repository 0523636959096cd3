/*
 * Draws a small brush as coloured boxes at a world point, oriented by a surface normal and a
 * stroke direction. draw builds an orthonormal frame from those vectors and makes the point
 * camera-relative. box then writes six four-corner faces per block into one buffer, which is drawn
 * once with culling off during the draw.
 */
package com.github.QuadaNo.moreanimation.groom;

import com.github.QuadaNo.moreanimation.platform.client.RenderLevelStageEvent;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.class_243;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_757;

import org.joml.Matrix4f;

public final class GroomingBrushRender {
    public static void draw(final RenderLevelStageEvent event, final class_243 position, final class_243 normal, final class_243 stroke) {
        // Drops the stroke's part along the normal, so right lies in the surface plane.
        var right = stroke.method_1020(normal.method_1021(stroke.method_1026(normal))).method_1029();
        // After normalizing, the length squared is near 1 or near 0. Near 0 means the stroke was
        // parallel to the normal, so normal × +Z is used instead.
        if (right.method_1027() < 0.1) right = normal.method_1036(new class_243(0, 0, 1)).method_1029();
        var forward = right.method_1036(normal).method_1029();
        var origin = position.method_1020(event.getCamera().method_19326());
        RenderSystem.enableDepthTest();
        RenderSystem.setShader(class_757::method_34540);
        RenderSystem.disableCull();
        class_287 buffer = class_289.method_1348()
                .method_60827(class_293.class_5596.field_27382, class_290.field_1576);
        Matrix4f matrix = event.getPoseStack().method_23760().method_23761();
        // Arguments are the extents along forward, normal and right, then RGB.
        box(buffer, matrix, origin, forward, normal, right, -0.065, 0.065, 0.026, 0.065, -0.075, 0.075, 128, 76, 39);
        box(buffer, matrix, origin, forward, normal, right, -0.022, 0.022, 0.04, 0.068, 0.07, 0.2, 172, 111, 57);
        // A 3 by 3 grid of small blocks, spaced 0.04 along forward and 0.045 along right, sits
        // between the surface and the wide block above it.
        for (int x = -1; x <= 1; x++)
            for (int z = -1; z <= 1; z++)
                box(buffer, matrix, origin, forward, normal, right,
                        x * 0.04 - 0.012, x * 0.04 + 0.012, 0.004, 0.028, z * 0.045 - 0.014, z * 0.045 + 0.014, 235, 220, 163);
        var mesh = buffer.method_60800();
        class_286.method_43433(mesh);
        RenderSystem.enableCull();
    }

    private static void box(class_287 buffer, Matrix4f matrix, class_243 origin, class_243 forward, class_243 normal, class_243 right,
                            double left, double leftWidth, double bottom, double up, double back, double front,
                            int red, int green, int blue) {
        // Corner index bits choose the extent: bit 0 forward, bit 1 normal, bit 2 right, so corner
        // 5 (binary 101) is (leftWidth, bottom, front).
        class_243[] corner = new class_243[8];
        for (int i = 0; i < corner.length; i++) {
            double x = (i & 1) == 0 ? left : leftWidth;
            double y = (i & 2) == 0 ? bottom : up;
            double z = (i & 4) == 0 ? back : front;
            corner[i] = origin.method_1019(forward.method_1021(x)).method_1019(normal.method_1021(y)).method_1019(right.method_1021(z));
        }
        int[][] faces = {{0, 2, 6, 4}, {1, 5, 7, 3}, {0, 4, 5, 1}, {2, 3, 7, 6}, {0, 1, 3, 2}, {4, 6, 7, 5}};
        for (int[] face : faces)
            for (int i : face) {
                class_243 point = corner[i];
                buffer.method_22918(matrix, (float) point.field_1352, (float) point.field_1351, (float) point.field_1350).method_1336(red, green, blue, 255);
            }
    }
}
