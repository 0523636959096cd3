/* Stand-in for Mojang's blaze3d RenderSystem: the projection matrix and the draw state the mod sets. */
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import net.minecraft.class_5944;

import org.joml.Matrix4f;

public final class RenderSystem {
    private static final Matrix4f PROJECTION = new Matrix4f();
    private static Supplier<class_5944> shader;
    private static boolean depthTest;
    private static boolean cull = true;

    private RenderSystem() {
    }

    public static Matrix4f getProjectionMatrix() {
        return PROJECTION;
    }

    /** Sets the projection used by the next draws (host: the game renderer sets it each frame). */
    public static void setProjectionMatrix(Matrix4f projection) {
        PROJECTION.set(projection);
    }

    public static void setShader(Supplier<class_5944> shader) {
        RenderSystem.shader = shader;
    }

    public static void enableDepthTest() {
        // Sets a flag only; blaze3d turns on OpenGL depth testing.
        depthTest = true;
    }

    public static void enableCull() {
        cull = true;
    }

    public static void disableCull() {
        cull = false;
    }
}
