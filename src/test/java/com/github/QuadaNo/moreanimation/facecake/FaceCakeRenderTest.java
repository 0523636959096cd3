/*
 * Starts a client with an integrated server, places a maid two blocks from the player facing him,
 * and attaches a cake by handing a sync packet straight to FaceCakeClient. It then renders one
 * frame and checks where the cake's vertices land in world coordinates.
 */
package com.github.QuadaNo.moreanimation.facecake;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.impl.launch.knot.Knot;
import net.minecraft.class_1059;
import net.minecraft.class_1132;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_287;
import net.minecraft.class_310;
import net.minecraft.class_3222;

import org.junit.jupiter.api.Test;

class FaceCakeRenderTest {
    @Test
    void attachedCakeIsDrawnOnTheFrontOfTheMaidsFace() throws Exception {
        Knot.start();
        Path dir = Files.createTempDirectory("face-cake-render");
        class_310 mc = new class_310(dir.toFile());
        class_1132 server = mc.startIntegratedServer(dir.resolve("world"), "Dev");
        // Up to three rounds of server and client ticks, stopping early once field_1724 is set.
        for (int i = 0; i < 3 && mc.field_1724 == null; i++) {
            server.tick();
            mc.tick();
        }
        class_3222 player = server.method_3760().method_14571().getFirst();
        player.method_5808(0.5, 0, 0.5, 0, 0);
        // The maid stands two blocks south of the player and faces north, towards him.
        EntityMaid maid = EntityMaid.TYPE.method_5883(player.method_51469());
        maid.method_5808(0.5, 0, 2.5, 180, 0);
        maid.field_6283 = maid.field_6220 = 180;
        player.method_51469().method_8649(maid);
        server.tick();
        mc.tick();
        // The packet goes straight to FaceCakeClient, so neither the key nor a server request is
        // involved.
        FaceCakeClient.accept(new FaceCakeSyncPacket(maid.method_5628(), maid.method_5667(),
                player.method_51469().method_27983().method_29177(), 1, 1, 0, 0));
        mc.render(0F);

        // Collects the vertices drawn in that frame for this render layer; 24 of them are the
        // cake.
        List<class_287.Vertex> cake = mc.method_22940().method_23000().drawn(class_1921.method_23578(class_1059.field_5275));
        assertEquals(24, cake.size(), "the six faces of the whole cake");
        class_243 camera = mc.field_1773.method_19418().method_19326();
        // The drawn coordinates are relative to the camera, so adding the camera position back
        // gives world coordinates, and the average of the 24 vertices is the cake's centre.
        double x = cake.stream().mapToDouble(class_287.Vertex::x).average().orElseThrow() + camera.field_1352;
        double y = cake.stream().mapToDouble(class_287.Vertex::y).average().orElseThrow() + camera.field_1351;
        double z = cake.stream().mapToDouble(class_287.Vertex::z).average().orElseThrow() + camera.field_1350;
        // Her head spans 1.125..1.625 above her feet and its front is 0.25 north of her.
        assertEquals(0.5, x, 0.02, "centred on her face");
        assertTrue(y > 1.125 && y < 1.625, "at head height: " + y);
        // Her feet are at z 2.5, so the centre must lie between 2.0 and 2.25.
        assertTrue(z < 2.5 - 0.25 && z > 2.5 - 0.5, "just in front of her face: " + z);
        server.stop();
    }
}
