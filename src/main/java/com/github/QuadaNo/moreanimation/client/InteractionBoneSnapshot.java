package com.github.QuadaNo.moreanimation.client;

import com.github.QuadaNo.moreanimation.compat.animation.InteractionAnimationGuard;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.animated.AnimatedGeoBone;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.animated.AnimatedGeoModel;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Saves the animated bones of a guarded maid's model before the interaction poses are applied to
 * it, and puts them back when her render ends, so the next entity sharing the model starts from
 * its own animated pose.
 */
public final class InteractionBoneSnapshot {
    private InteractionBoneSnapshot() {}

    /**
     * The maid is kept so end restores only her snapshots. Each bone holds nine floats: rotation
     * XYZ, then position XYZ, then scale XYZ.
     */
    private record Saved(EntityMaid maid, Map<AnimatedGeoBone, float[]> bones) {}

    /**
     * Keyed by model identity, so there is one snapshot per model instance, even when maids share
     * it.
     */
    private static final Map<AnimatedGeoModel, Saved> SAVED = new IdentityHashMap<>();

    /** A snapshot left by an interrupted render of this maid is put back first. */
    public static void begin(EntityMaid maid) {
        end(maid);
    }

    public static void apply(EntityMaid maid, AnimatedGeoModel model) {
        // Only the first apply per model is kept until it is restored. Later calls in the same
        // render can't overwrite the pre-pose values with posed ones.
        if (model == null || SAVED.containsKey(model) || !InteractionAnimationGuard.protectedMaid(maid)) return;
        Map<AnimatedGeoBone, float[]> bones = new IdentityHashMap<>();
        for (AnimatedGeoBone b : model.bones().values()) {
            bones.put(b, new float[] {b.getRotationX(), b.getRotationY(), b.getRotationZ(),
                    b.getPositionX(), b.getPositionY(), b.getPositionZ(), b.getScaleX(), b.getScaleY(), b.getScaleZ()});
        }
        SAVED.put(model, new Saved(maid, bones));
    }

    /**
     * Restores and drops this model's snapshot, whichever maid made it. Does nothing if there is
     * none.
     */
    public static void forget(AnimatedGeoModel model) {
        Saved saved = SAVED.remove(model);
        if (saved != null) restore(saved);
    }

    public static void end(EntityMaid maid) {
        // removeIf on the values view drops each of her entries from SAVED while restoring it.
        SAVED.values().removeIf(saved -> {
            if (saved.maid != maid) return false;
            restore(saved);
            return true;
        });
    }

    private static void restore(Saved saved) {
        saved.bones.forEach((b, v) -> {
            b.setRotationX(v[0]);
            b.setRotationY(v[1]);
            b.setRotationZ(v[2]);
            b.setPositionX(v[3]);
            b.setPositionY(v[4]);
            b.setPositionZ(v[5]);
            b.setScaleX(v[6]);
            b.setScaleY(v[7]);
            b.setScaleZ(v[8]);
        });
    }
}
