/*
 * Pairs a stage tag with Fabric's WorldRenderContext. The getters store nothing of their own and
 * call through to the context each time they are used.
 */
package com.github.QuadaNo.moreanimation.platform.client;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_9779;

import org.joml.Matrix4f;

public record RenderLevelStageEvent(RenderLevelStageEvent.Stage stage, WorldRenderContext context) {
    /**
     * Only names the stage; the record does not check that the stage agrees with the context it
     * holds.
     */
    public enum Stage {
        AFTER_SKY,
        AFTER_ENTITIES,
        AFTER_PARTICLES,
        AFTER_TRANSLUCENT_BLOCKS,
        AFTER_LEVEL
    }

    public Stage getStage() {
        return this.stage;
    }

    public Matrix4f getModelViewMatrix() {
        return this.context.positionMatrix();
    }

    public Matrix4f getProjectionMatrix() {
        return this.context.projectionMatrix();
    }

    public class_4184 getCamera() {
        return this.context.camera();
    }

    public class_4587 getPoseStack() {
        return this.context.matrixStack();
    }

    public class_9779 getPartialTick() {
        return this.context.tickCounter();
    }
}
