/*
 * Pulls an EntityMaid out of a render-time animatable.
 */
package com.github.QuadaNo.moreanimation.client;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.AnimatableEntity;

/** Resolves the maid behind an animatable render wrapper, or null. */
public final class MaidRenderTarget {
    private MaidRenderTarget() {}

    /**
     * Null comes back when the object is not an AnimatableEntity, or when the entity it wraps is
     * not an EntityMaid; a null entity also fails the instanceof test.
     */
    public static EntityMaid resolve(Object animatable) {
        return animatable instanceof AnimatableEntity<?> wrapper
                && wrapper.getEntity() instanceof EntityMaid maid ? maid : null;
    }
}
