/*
 * Loads the maid mod's built-in GeckoLib maid model from the classpath and checks the tear paths
 * and face data TearProfile derives from it.
 */
package com.github.QuadaNo.moreanimation.client.tears;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.animated.AnimatedGeoModel;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.raw.pojo.Converter;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.raw.tree.RawGeometryTree;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.render.GeoBuilder;

import java.io.InputStream;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

class TearProfileTest {
    /** The maid mod's built-in GeckoLib maid: an 8-pixel head (pivot y 18, front at z -4) with 2x2 eyes at y 20..22. */
    private static AnimatedGeoModel maid() throws Exception {
        try (InputStream in = ClassLoader.getSystemResourceAsStream("assets/touhou_little_maid/geo/maid.geo.json")) {
            // Parses the JSON into a raw tree, builds the geo model and wraps it as the animated
            // model TearProfile reads.
            return new AnimatedGeoModel(GeoBuilder.getGeoBuilder().constructGeoModel(RawGeometryTree.parseHierarchy(Converter.fromInputStream(in))));
        }
    }

    @Test
    void eachEyeGetsAPathDownItsSideOfTheFaceToTheChin() throws Exception {
        TearProfile.Geometry geometry = TearProfile.geckoGeometry(maid());
        TearProfile tears = geometry.tears();
        assertNotNull(tears, "paired eyes over a face give tear paths");
        assertEquals("head", tears.head());
        assertEquals(tears.points(), tears.right().size());
        for (int eye = 0; eye < 2; eye++) {
            // Eye 0 is the left eye at negative x and eye 1 the right; multiplying by side turns
            // both checks into one positive test.
            float side = eye == 0 ? -1 : 1;
            for (int i = 0; i < tears.points(); i++) {
                Vector3f p = tears.point(eye, i);
                assertTrue(p.x * side > 0, "left path on the left (-x), right path on the right");
                // Points are in blocks: the head front at z -4 pixels is -4/16 = -0.25, and the
                // paths lie in front of it.
                assertTrue(p.z < -4 / 16F, "on the front of the face, just off the skin");
                if (i > 0) assertTrue(p.y <= tears.point(eye, i - 1).y, "a tear never runs up");
            }
            // The eyes span y 20..22 and the head pivot is at 18, so the lower edge is 2 pixels
            // up, 2/16 = 0.125, checked within 0.1 pixel.
            assertTrue(tears.point(eye, 0).y > 1.9F / 16F && tears.point(eye, 0).y < 2.1F / 16F, "starts at the eye's lower edge");
            assertEquals(0F, tears.point(eye, tears.points() - 1).y, 1e-6F, "ends at the chin");
        }
        TearProfile.Face face = geometry.face();
        assertTrue(face.eyes());
        // Face values stay in pixels, unlike the tear points: x 0 is the centre and z -4 the head
        // front.
        assertEquals(0F, face.x(), 1e-6F);
        assertEquals(-4F, face.z(), 1e-6F);
    }
}
