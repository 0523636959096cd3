/* Stand-in for Fabric API's WorldRenderContext: what the world render events see of the frame. */
package net.fabricmc.fabric.api.client.rendering.v1;

import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_9779;

import org.joml.Matrix4f;

/** matrixStack holds the view rotation, like positionMatrix. */
public record WorldRenderContext(class_4587 matrixStack, class_9779 tickCounter, class_4184 camera, Matrix4f projectionMatrix,
                                 Matrix4f positionMatrix) {
}
