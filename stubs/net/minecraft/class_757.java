/* Stand-in for Minecraft's class_757 (GameRenderer): the camera and the frame's projection. */
package net.minecraft;

import cn.sh1rocu.touhoulittlemaid.api.event.RenderHandEvent;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.main.Trace;

import org.joml.Matrix4f;

public class class_757 {
    private static final class_5944 POSITION_COLOR = new class_5944("position_color");
    private final class_4184 camera = new class_4184();

    public class_4184 method_19418() {
        return camera;
    }

    public static class_5944 method_34540() {
        return POSITION_COLOR;
    }

    /** Sets the camera on the player and the projection (70 degrees, window aspect), renders the level, then the hand (host). */
    void renderLevel(class_310 minecraft, class_9779 tickCounter, float partialTick) {
        camera.method_19321(minecraft.field_1687, minecraft.field_1724, false, false, partialTick);
        class_1041 window = minecraft.method_22683();
        // Fixed 70 degrees and far plane 256; Minecraft uses the FOV option and a far plane from
        // the render distance.
        Matrix4f projection = new Matrix4f().perspective((float) Math.toRadians(70), (float) window.method_4480() / window.method_4507(), 0.05F, 256F);
        RenderSystem.setProjectionMatrix(projection);
        Matrix4f view = new Matrix4f().rotationX((float) Math.toRadians(camera.method_19329()))
                .rotateY((float) Math.toRadians(camera.method_19330() + 180F));
        minecraft.field_1769.renderLevel(minecraft, tickCounter, partialTick, camera, view, projection);
        if (minecraft.field_1690.method_31044() == class_5498.field_26664) {
            // The maid mod's Fabric port posts its hand event before the first-person hand is drawn.
            RenderHandEvent hand = new RenderHandEvent();
            RenderHandEvent.CALLBACK.invoker().onRenderHand(hand);
            if (!hand.isCanceled()) Trace.log("draw", "hand");
        }
    }
}
