package com.github.QuadaNo.moreanimation.client;

import com.github.QuadaNo.moreanimation.compat.animation.MaidAnimationData;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import net.minecraft.class_310;
import net.minecraft.class_638;

/** Client side of the face interaction: which maid's face is captured. */
public final class FaceInteractionState {
    private FaceInteractionState() {}

    /** Face anchors are captured only for a maid of the client level whose face interaction runs. */
    public static boolean wantsAnchors(int id) {
        // With no world loaded the level is null and no anchors are wanted. An id with no entity,
        // or a non-maid, fails the instanceof check.
        class_638 level = class_310.method_1551().field_1687;
        // isFaceInteractionActive always returns false, so this is false for every id.
        return level != null && level.method_8469(id) instanceof EntityMaid maid
                && MaidAnimationData.isFaceInteractionActive(maid);
    }

    /** No face area is kept, so there is nothing to drop. */
    public static void requestStop() {
    }
}
