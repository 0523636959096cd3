/*
 * Makes a maid's synced one-shot play at the same point on every client by moving the controller's
 * tickOffset so its elapsed time equals the world tick minus the synced start tick. align handles
 * two controllers: the expression controller while a one-shot expression runs, and the body
 * controller for ambient reactions and thunder_curl_sleep. ALIGNED remembers, per controller, what
 * was last aligned so the seek and extra process call happen once per change. reload empties that
 * memory so every controller is re-seeked.
 */
package com.github.QuadaNo.moreanimation.client;

import com.github.QuadaNo.moreanimation.compat.animation.MaidAnimationData;
import com.github.QuadaNo.moreanimation.compat.event.MaidAmbientReactionEvent;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.AnimationState;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.builder.Animation;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.controller.AnimationController;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.event.predicate.AnimationEvent;
import com.github.tartaricacid.touhoulittlemaid.molang.runtime.ExpressionEvaluator;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

/** Keeps synced ambient one-shots in the same animation time on every client. */
public final class AmbientReactionPlayback {
    /**
     * Snapshot of the last seek; the animation is compared by identity and resources by generation
     * number, so a new Animation instance or generation forces a new seek.
     */
    private record Aligned(UUID maid, String action, long start, Animation animation, long resources) {
    }

    /**
     * WeakHashMap entries disappear once their controller is garbage-collected; the map is
     * unsynchronized, so align and reload must not run concurrently.
     */
    private static final Map<AnimationController<?>, Aligned> ALIGNED = new WeakHashMap<>();

    private AmbientReactionPlayback() {
    }

    public static void reload() {
        ALIGNED.clear();
    }

    /** Seeks the controller so the running animation matches the synced start tick. */
    public static void align(AnimationController controller, double seekTime, AnimationEvent event,
            ExpressionEvaluator evaluator, List renderers, boolean crashOnMissingBone, boolean rendererDirty,
            EntityMaid maid) {
        // parallel_7_controller counts only while the effective expression is a one-shot;
        // parallel_6_controller uses the active action instead. Any other controller drops its
        // entry and returns.
        boolean expression = "parallel_7_controller".equals(controller.getName()) && MaidAnimationData.isOneShotExpression(
                MaidAnimationData.effectiveExpression(maid));
        if (!expression && !"parallel_6_controller".equals(controller.getName())) {
            ALIGNED.remove(controller);
            return;
        }
        String active = expression ? MaidAnimationData.effectiveExpression(maid) : MaidAnimationData.activeAction(maid);
        boolean thunder = "thunder_curl_sleep".equals(active);
        // On the body controller only thunder_curl_sleep or a MaidAmbientReactionEvent reaction
        // qualifies; anything else forgets the stored seek so a later reaction is aligned afresh.
        if (!expression && !thunder && !MaidAmbientReactionEvent.isReaction(active)) {
            ALIGNED.remove(controller);
            return;
        }
        Animation current = controller.getCurrentAnimation();
        // If the controller has not switched to the synced animation yet, nothing is stored, so a
        // later call retries.
        if (current == null || !active.equals(current.animationName)) {
            return;
        }
        long start = expression ? MaidAnimationData.expressionStart(maid) : MaidAnimationData.activeStart(maid);
        long resources = ProtectedExpressionBones.resourceGeneration();
        Aligned seen = ALIGNED.get(controller);
        // Skips when maid, action, start tick, animation instance and resource generation all
        // match the last seek; rendererDirty forces a new seek anyway.
        if (!rendererDirty && seen != null && seen.maid().equals(maid.method_5667()) && seen.action().equals(active)
                && seen.start() == start && seen.animation() == current && seen.resources() == resources) {
            return;
        }
        // A zero-length transition is processed once here so it can settle before the RUNNING
        // check below rather than on a later call.
        if (controller.getAnimationState() == AnimationState.TRANSITIONING && controller.transitionLengthTicks == 0.0D) {
            controller.process(seekTime, event, evaluator, renderers, crashOnMissingBone, false, false);
        }
        if (controller.getAnimationState() != AnimationState.RUNNING) {
            return;
        }
        double speed = controller.getAnimationSpeed();
        // A zero, negative or non-finite speed would make elapsed / speed infinite or meaningless,
        // so no seek is made.
        if (!Double.isFinite(speed) || speed <= 0.0D || !Double.isFinite(seekTime)) {
            return;
        }
        // Elapsed ticks are world tick minus start plus partial tick, clamped at 0 when the start
        // lies ahead; tick 1005, start 1000, partial 0.5 gives 5.5.
        double elapsed = Math.max(0.0F, maid.method_37908().method_8510() - start + event.getPartialTick());
        // thunder_curl_sleep loops, so elapsed wraps by the animation length: length 40 turns an
        // elapsed 95 into 15.
        if (thunder && current.animationLength > 0.0D) {
            elapsed %= current.animationLength;
        }
        controller.shouldResetTick = false;
        // With this offset the controller sees elapsed / speed as time since start; seekTime 300,
        // elapsed 5.5 and speed 2 give an offset of 297.25.
        controller.tickOffset = seekTime - elapsed / speed;
        controller.process(seekTime, event, evaluator, renderers, crashOnMissingBone, false, false);
        ALIGNED.put(controller, new Aligned(
                maid.method_5667(), active, start, current, resources));
    }
}
