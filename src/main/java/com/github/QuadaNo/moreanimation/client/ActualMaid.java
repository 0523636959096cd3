/*
 * Unwraps an AnimatableEntity wrapper to its EntityMaid, returning null for any other object or
 * entity, so callers must null-check.
 */
package com.github.QuadaNo.moreanimation.client;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.AnimatableEntity;

public final class ActualMaid {
    private ActualMaid() {
    }

    public static EntityMaid from(Object wrapper) {
        if (wrapper instanceof AnimatableEntity<?> animatable && animatable.getEntity() instanceof EntityMaid maid) {
            return maid;
        }
        return null;
    }
}
