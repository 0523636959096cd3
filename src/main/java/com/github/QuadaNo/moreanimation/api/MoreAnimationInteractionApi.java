/*
 * Answers other code's questions about an entity's current interaction animation. Non-maid
 * entities always get neutral answers: not exclusive, "NONE", body actions allowed, any expression
 * allowed and an empty bone set. Maids are delegated to InteractionAnimationGuard and
 * MaidAnimationData.
 */
package com.github.QuadaNo.moreanimation.api;

import com.github.QuadaNo.moreanimation.compat.animation.InteractionAnimationGuard;
import com.github.QuadaNo.moreanimation.compat.animation.MaidAnimationData;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.util.Set;

import net.minecraft.class_1297;

public final class MoreAnimationInteractionApi {
    public static boolean isExclusive(class_1297 entity) {
        return entity instanceof EntityMaid maid && InteractionAnimationGuard.protectedMaid(maid);
    }

    public static String getInteractionType(class_1297 entity) {
        if (entity instanceof EntityMaid maid) {
            InteractionAnimationGuard.Kind type = InteractionAnimationGuard.type(maid);
            // A null kind from the guard also maps to "NONE", so callers never receive null.
            return type == null ? "NONE" : type.name();
        }
        return "NONE";
    }

    public static boolean canStartBodyAction(class_1297 entity, String actionId) {
        // For a maid the result is exactly what the guard's permitsBody returns for this action,
        // with 0 as its third argument.
        return !(entity instanceof EntityMaid maid) || InteractionAnimationGuard.permitsBody(maid, actionId, 0);
    }

    public static boolean canShowExpression(class_1297 entity, String expression) {
        // Only while the maid is exclusive is the expression checked, and it must be a name in
        // MaidAnimationData.EXPRESSIONS.
        return !isExclusive(entity) || MaidAnimationData.EXPRESSIONS.contains(expression);
    }

    public static Set<String> getOwnedBoneGroups(class_1297 entity) {
        return entity instanceof EntityMaid maid ? InteractionAnimationGuard.ownedGroups(maid) : Set.of();
    }
}
