package com.github.QuadaNo.moreanimation.moodvfx.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.class_287;

import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;

class MoodPixelMeshesTest {
    private static List<class_287.Vertex> draw(MoodPixelMeshes mesh, boolean mirror) {
        class_287 out = new class_287("test");
        mesh.draw(out, new Matrix4f(), 0, 0, 0, 1F, 0F, 1F, 1F, 1F, mirror);
        return out.vertices();
    }

    @Test
    void exclamationStandsUprightInsideItsBox() {
        List<class_287.Vertex> vertices = draw(MoodPixelMeshes.EXCLAMATION, false);
        // Whole quads only, four vertices each.
        assertEquals(0, vertices.size() % 4, "quads");
        for (class_287.Vertex v : vertices) {
            // Flat at z = 0, inside the unit square centred on the origin.
            assertTrue(Math.abs(v.x()) <= 0.5F && Math.abs(v.y()) <= 0.5F && v.z() == 0F);
        }
        // The 14-row icon: the bar fills the top ten rows, the dot the last three.
        float top = (float) vertices.stream().mapToDouble(class_287.Vertex::y).max().orElseThrow();
        float bottom = (float) vertices.stream().mapToDouble(class_287.Vertex::y).min().orElseThrow();
        assertEquals(0.5F, top, 1e-6F);
        assertEquals(-0.5F, bottom, 1e-6F);
        // Rows are 1/14 high. The bar ends at 0.5 - 10/14 ≈ -0.214 and the dot starts at 0.5 -
        // 11/14 ≈ -0.286; no vertex may sit strictly between.
        assertTrue(vertices.stream().noneMatch(v -> v.y() < 0.5F - 10 / 14F - 1e-6F && v.y() > 0.5F - 11 / 14F + 1e-6F),
                "a gap row between bar and dot");
    }

    @Test
    void mirroringPutsTheLongestSpeechlessBarOnTheOtherSide() {
        // The first (leftmost) bar runs all 16 rows; mirrored, the full-height bar is on the right.
        float plain = lowestX(draw(MoodPixelMeshes.SPEECHLESS, false));
        float mirrored = lowestX(draw(MoodPixelMeshes.SPEECHLESS, true));
        // Left of centre plain, right of it mirrored.
        assertTrue(plain < 0 && mirrored > 0);
    }

    /** The x of the vertices at the very bottom of the icon. */
    private static float lowestX(List<class_287.Vertex> vertices) {
        // An exact compare: the bottom vertices must land on -0.5F itself. With none there,
        // orElseThrow fails.
        return (float) vertices.stream().filter(v -> v.y() == -0.5F).mapToDouble(class_287.Vertex::x).average().orElseThrow();
    }
}
