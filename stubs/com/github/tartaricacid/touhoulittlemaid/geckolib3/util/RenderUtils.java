/* Stand-in for the maid mod's GeckoLib RenderUtils: applies a bone's transform (position offset, then rotation Z, Y, X and scale about its pivot). */
package com.github.tartaricacid.touhoulittlemaid.geckolib3.util;

import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.processor.ILocationBone;

import java.util.List;

import net.minecraft.class_4587;

import org.joml.Quaternionf;

public final class RenderUtils {
    private RenderUtils() {
    }

    public static void prepMatrixForBone(class_4587 stack, ILocationBone bone) {
        stack.method_46416(bone.getPositionX() / 16F, bone.getPositionY() / 16F, bone.getPositionZ() / 16F);
        stack.method_46416(bone.getPivotX() / 16F, bone.getPivotY() / 16F, bone.getPivotZ() / 16F);
        stack.method_22907(new Quaternionf().rotationZYX(bone.getRotationZ(), bone.getRotationY(), bone.getRotationX()));
        stack.method_22905(bone.getScaleX(), bone.getScaleY(), bone.getScaleZ());
        stack.method_46416(-bone.getPivotX() / 16F, -bone.getPivotY() / 16F, -bone.getPivotZ() / 16F);
    }

    /** Applies each bone of a chain, root first; false when there is no chain. */
    public static boolean prepMatrixForLocator(class_4587 stack, List<? extends ILocationBone> chain) {
        if (chain.isEmpty()) return false;
        for (ILocationBone bone : chain) prepMatrixForBone(stack, bone);
        return true;
    }
}
