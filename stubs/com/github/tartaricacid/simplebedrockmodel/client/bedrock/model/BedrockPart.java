/* Stand-in for the maid mod's simplebedrockmodel BedrockPart: a model part with its pivot (pixels), rotation (radians) and scale. */
package com.github.tartaricacid.simplebedrockmodel.client.bedrock.model;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_4587;

import org.joml.Quaternionf;

public class BedrockPart {
    public final List<BedrockCube> cubes = new ArrayList<>();
    public final List<BedrockPart> children = new ArrayList<>();
    public BedrockPart parent;
    public float x, y, z;
    public float xRot, yRot, zRot;
    public float xScale = 1, yScale = 1, zScale = 1;
    public boolean visible = true;

    public void translateAndRotateAndScale(class_4587 stack) {
        stack.method_46416(x / 16F, y / 16F, z / 16F);
        if (xRot != 0 || yRot != 0 || zRot != 0) stack.method_22907(new Quaternionf().rotationZYX(zRot, yRot, xRot));
        if (xScale != 1 || yScale != 1 || zScale != 1) stack.method_22905(xScale, yScale, zScale);
    }
}
