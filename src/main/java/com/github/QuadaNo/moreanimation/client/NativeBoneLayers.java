/*
 * Settles, for each render frame, which animation controller may drive the rotation, position and
 * scale of each maid bone. begin resets a gecko's frame, filter runs once per controller and
 * clears the keyframe queues of controllers outranked for a component, capture records the posed
 * bone values, and restore writes the captured values back for owned components only. The
 * per-gecko state lives in a weak map, so filter, capture and restore do nothing for a gecko until
 * begin has run for it.
 */
package com.github.QuadaNo.moreanimation.client;

import com.github.QuadaNo.moreanimation.compat.animation.GameLostAnimation;
import com.github.QuadaNo.moreanimation.compat.animation.MaidAnimationData;
import com.github.QuadaNo.moreanimation.platform.EntityState;
import com.github.tartaricacid.touhoulittlemaid.client.entity.GeckoMaidEntity;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.controller.AnimationController;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.keyframe.BoneAnimationQueue;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.processor.IBone;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.snapshot.BoneSnapshot;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.snapshot.BoneTopLevelSnapshot;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.WeakHashMap;

public final class NativeBoneLayers {
    /**
     * The weak keys let a frame disappear once its gecko wrapper is no longer referenced
     * elsewhere.
     */
    private static final Map<GeckoMaidEntity<?>, NativeBoneLayers> FRAMES = new WeakHashMap<>();
    /**
     * Maps a bone name to the highest claim so far this frame for each of its three components: 0
     * rotation, 1 position, 2 scale.
     */
    private final Map<String, int[]> owned = new HashMap<>();
    /**
     * Maps each bone to nine floats: rotation XYZ, then position XYZ, then scale XYZ.
     */
    private final Map<IBone, float[]> poses = new IdentityHashMap<>();

    public static void begin(GeckoMaidEntity<?> gecko) {
        NativeBoneLayers frame = FRAMES.computeIfAbsent(gecko, key -> new NativeBoneLayers());
        frame.owned.clear();
        frame.poses.clear();
    }

    public static void filter(
        GeckoMaidEntity<?> gecko,
        EntityMaid maid,
        AnimationController<?> controller,
        boolean modelVisibility) {
        NativeBoneLayers frame = FRAMES.get(gecko);
        if (frame == null || controller.getCurrentAnimation() == null) return;
        String channel = controller.getName();
        String clip = controller.getCurrentAnimation().animationName;
        String action = MaidAnimationData.activeAction(maid);
        // With no active action but the tailpull flag set in EntityState, the tailpull clip is
        // treated as the active action.
        if (action.isEmpty() && EntityState.get(maid).method_10577("moreanimation_tailpull")) action = "tailpull";
        // Priority is 2 when main or parallel_6_controller is playing the active action, for
        // example action "hug" with clip "hug". It is 1 when misc plays while the maid's
        // GameLostAnimation entry starts with "misc_", and 0 otherwise.
        int priority = ("main".equals(channel) || "parallel_6_controller".equals(channel))
            && !action.isEmpty()
            && action.equals(clip)
            ? 2
            : "misc".equals(channel)
                && GameLostAnimation.ACTIVE
                    .getOrDefault(maid.method_5667(), "")
                    .startsWith("misc_")
                ? 1
                : 0;
        // Special controllers keep their keyframes even on components that others own: the
        // expression controller showing the effective expression, and parallel_5_controller
        // playing a moreanimation_ clip.
        boolean special = ("parallel_7_controller".equals(channel)
            && clip.equals(MaidAnimationData.effectiveExpression(maid)))
            || ("parallel_5_controller".equals(channel) && clip.startsWith("moreanimation_"));
        for (BoneAnimationQueue queue : controller.getBoneAnimationQueues()) {
            String bone = queue.topLevelSnapshot.bone.getName();
            // An entry is created for every bone a controller touches, even at priority 0, so
            // capture later visits all of them.
            int[] ownership = frame.owned.computeIfAbsent(bone, key -> new int[3]);
            boolean[] output = {
                !queue.rotationQueue().isEmpty(),
                !queue.positionQueue().isEmpty(),
                !queue.scaleQueue().isEmpty()
            };
            BoneTopLevelSnapshot snapshot = queue.topLevelSnapshot;
            BoneSnapshot initial = snapshot.bone.getInitialSnapshot();
            for (int component = 0; component < 3; component++) {
                // A claim at equal priority replaces the earlier one, so among equal claimants the
                // controller filtered last wins. A claim only strips controllers filtered after
                // it; earlier priority-0 controllers keep their queues.
                if (priority > 0 && priority >= ownership[component] && output[component]) {
                    ownership[component] = priority;
                    // The claiming controller's snapshot is reset to the bone's initial values,
                    // with the cached rotation zeroed, so its clip is applied from the rest pose.
                    if (component == 0) {
                        snapshot.rotationValueX = initial.rotationValueX;
                        snapshot.rotationValueY = initial.rotationValueY;
                        snapshot.rotationValueZ = initial.rotationValueZ;
                        snapshot.cachedPointData.rotationValueX = 0F;
                        snapshot.cachedPointData.rotationValueY = 0F;
                        snapshot.cachedPointData.rotationValueZ = 0F;
                    } else if (component == 1) {
                        snapshot.positionOffsetX = initial.positionOffsetX;
                        snapshot.positionOffsetY = initial.positionOffsetY;
                        snapshot.positionOffsetZ = initial.positionOffsetZ;
                    } else {
                        snapshot.scaleValueX = initial.scaleValueX;
                        snapshot.scaleValueY = initial.scaleValueY;
                        snapshot.scaleValueZ = initial.scaleValueZ;
                    }
                } else if (ownership[component] > 0 && !special) {
                    if (component == 0) queue.rotationQueue().clear();
                    else if (component == 1) queue.positionQueue().clear();
                    else queue.scaleQueue().clear();
                }
            }
        }
    }

    public static void capture(GeckoMaidEntity<?> gecko) {
        NativeBoneLayers frame = FRAMES.get(gecko);
        if (frame == null || gecko.getCurrentModel() == null) return;
        // The bone is looked up by name in the current model, and names with no matching bone are
        // skipped.
        for (String name : frame.owned.keySet()) {
            IBone bone = gecko.getCurrentModel().bones().get(name);
            if (bone != null) frame.poses.put(bone, new float[] {
                bone.getRotationX(), bone.getRotationY(), bone.getRotationZ(),
                bone.getPositionX(), bone.getPositionY(), bone.getPositionZ(),
                bone.getScaleX(), bone.getScaleY(), bone.getScaleZ()
            });
        }
    }

    public static void restore(GeckoMaidEntity<?> gecko) {
        NativeBoneLayers frame = FRAMES.get(gecko);
        if (frame == null) return;
        frame.poses.forEach((bone, pose) -> {
            // This is never null, because capture stores only bones whose names are keys of owned.
            int[] owned = frame.owned.get(bone.getName());
            // Unowned components keep whatever value they hold now, and only claimed ones are put
            // back to the captured pose.
            if (owned[0] > 0) {
                bone.setRotationX(pose[0]);
                bone.setRotationY(pose[1]);
                bone.setRotationZ(pose[2]);
            }
            if (owned[1] > 0) {
                bone.setPositionX(pose[3]);
                bone.setPositionY(pose[4]);
                bone.setPositionZ(pose[5]);
            }
            if (owned[2] > 0) {
                bone.setScaleX(pose[6]);
                bone.setScaleY(pose[7]);
                bone.setScaleZ(pose[8]);
            }
        });
    }
}
