/*
 * Tracks, per maid model and per frame, which bones are animated by registered clips, and lets
 * those clips take precedence over other controllers. Calling begin clears a model's owned set,
 * then process runs for each controller. On a body channel playing a registered clip, bones with
 * keyframes are claimed and their snapshot is reset toward the initial pose. On other controllers,
 * queues for claimed bones are emptied. Ownership only exists after the claiming controller runs,
 * so controllers processed earlier in the frame keep their queues. Calling capture and restore
 * saves and writes back the transforms of claimed bones.
 */
package com.github.QuadaNo.moreanimation.client;

import com.github.tartaricacid.touhoulittlemaid.client.entity.GeckoMaidEntity;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.builder.Animation;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.controller.AnimationController;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.keyframe.BoneAnimationQueue;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.processor.IBone;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.snapshot.BoneSnapshot;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.snapshot.BoneTopLevelSnapshot;

import java.util.Collection;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Tracks which bones of a maid model are driven by animations registered by this addon.
 *
 * Bones written by a registered clip on a body channel become owned for the frame;
 * queues of other controllers for owned bones are cleared.
 */
public final class CustomAnimationBones {
    /**
     * Clip names from register, matched exactly against the animation name; only reload empties
     * it.
     */
    private static final Set<String> CLIPS = new HashSet<>();
    /**
     * Bone names claimed this frame for each model; keys are held weakly.
     */
    private static final Map<GeckoMaidEntity<?>, Set<String>> FRAMES = new WeakHashMap<>();
    /**
     * A registered clip playing on a controller with any other name claims no bones.
     */
    private static final Set<String> BODY_CHANNELS = Set.of("main", "misc", "parallel_6_controller");

    private CustomAnimationBones() {}

    /**
     * Clears every model's ownership along with the clips, so clip names must be registered again
     * afterwards.
     */
    public static void reload() {
        CLIPS.clear();
        FRAMES.clear();
    }

    public static void register(Collection<String> names) {
        CLIPS.addAll(names);
    }

    /**
     * Run this before process each frame; without it, bones claimed last frame would keep emptying
     * other controllers' queues.
     */
    public static void begin(GeckoMaidEntity<?> gecko) {
        FRAMES.computeIfAbsent(gecko, key -> new HashSet<>()).clear();
    }

    /**
     * Gives false for a model never passed to begin or process.
     */
    public static boolean owns(GeckoMaidEntity<?> gecko, String bone) {
        return FRAMES.getOrDefault(gecko, Set.of()).contains(bone);
    }

    public static void process(GeckoMaidEntity<?> gecko, AnimationController<?> controller) {
        Set<String> owned = FRAMES.computeIfAbsent(gecko, key -> new HashSet<>());
        Animation animation = controller.getCurrentAnimation();
        // This is false when the controller has no current animation, which also keeps the later
        // animationName reads from running on null.
        boolean custom = BODY_CHANNELS.contains(controller.getName()) && animation != null
                && CLIPS.contains(animation.animationName);

        for (BoneAnimationQueue queue : controller.getBoneAnimationQueues()) {
            BoneTopLevelSnapshot snapshot = queue.topLevelSnapshot;
            String name = snapshot.bone.getName();
            // A bone whose three queues are all empty is not claimed, even under a custom clip.
            boolean writes = !queue.rotationQueue().isEmpty()
                    || !queue.positionQueue().isEmpty()
                    || !queue.scaleQueue().isEmpty();

            if (custom && writes) {
                owned.add(name);
                BoneSnapshot initial = snapshot.bone.getInitialSnapshot();
                snapshot.rotationValueX = initial.rotationValueX;
                snapshot.rotationValueY = initial.rotationValueY;
                snapshot.rotationValueZ = initial.rotationValueZ;
                snapshot.cachedPointData.rotationValueX = 0F;
                snapshot.cachedPointData.rotationValueY = 0F;
                snapshot.cachedPointData.rotationValueZ = 0F;

                // In "sit2" the root bones keep their current vertical offset
                boolean seatedRoot = "sit2".equals(animation.animationName)
                        && Set.of("root", "mroot", "allbody", "mallbody")
                        .contains(name.toLowerCase(Locale.ROOT));
                // For example, with clip "sit2" on a bone named "MRoot", the lowercased name
                // matches "mroot": the X and Z offsets are reset, but the Y offset keeps its
                // current value.
                snapshot.positionOffsetX = initial.positionOffsetX;
                if (!seatedRoot) {
                    snapshot.positionOffsetY = initial.positionOffsetY;
                }
                snapshot.positionOffsetZ = initial.positionOffsetZ;

                // Scale is reset to the initial snapshot only when the clip animates it
                if (!queue.scaleQueue().isEmpty()) {
                    snapshot.scaleValueX = initial.scaleValueX;
                    snapshot.scaleValueY = initial.scaleValueY;
                    snapshot.scaleValueZ = initial.scaleValueZ;
                }
            } else if (owned.contains(name)) {
                // Another controller's keyframes for a claimed bone are discarded.
                queue.rotationQueue().clear();
                queue.positionQueue().clear();
                // The controller named parallel_5_controller keeps its scale queue and can still
                // scale a claimed bone.
                if (!"parallel_5_controller".equals(controller.getName())) {
                    queue.scaleQueue().clear();
                }
            }
        }
    }

    /**
     * Saves rotation, position and scale of every bone owned by the given maid.
     */
    public static Map<IBone, float[]> capture(GeckoMaidEntity<?> gecko) {
        // Bones are keyed by reference, so distinct bone objects are never merged.
        Map<IBone, float[]> saved = new IdentityHashMap<>();
        if (gecko.getCurrentModel() == null) return saved;
        // Only bones claimed this frame are saved; names the current model lacks are skipped.
        for (String name : FRAMES.getOrDefault(gecko, Set.of())) {
            IBone bone = gecko.getCurrentModel().bones().get(name);
            if (bone != null) {
                // Indices 0–2 hold rotation, 3–5 position and 6–8 scale, the order restore reads
                // them in.
                saved.put(bone, new float[]{bone.getRotationX(), bone.getRotationY(), bone.getRotationZ(),
                        bone.getPositionX(), bone.getPositionY(), bone.getPositionZ(),
                        bone.getScaleX(), bone.getScaleY(), bone.getScaleZ()});
            }
        }
        return saved;
    }

    /**
     * Writes back the values from capture; an empty map changes nothing.
     */
    public static void restore(Map<IBone, float[]> saved) {
        saved.forEach((bone, v) -> {
            bone.setRotationX(v[0]);
            bone.setRotationY(v[1]);
            bone.setRotationZ(v[2]);
            bone.setPositionX(v[3]);
            bone.setPositionY(v[4]);
            bone.setPositionZ(v[5]);
            bone.setScaleX(v[6]);
            bone.setScaleY(v[7]);
            bone.setScaleZ(v[8]);
        });
    }
}
