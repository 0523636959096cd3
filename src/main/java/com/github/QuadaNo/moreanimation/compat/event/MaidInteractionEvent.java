/*
 * Drives the per-maid server work. After each server level tick it collects every maid in that
 * level and runs a fixed sequence of reaction, mood, grooming, blanket and expression ticks on
 * each one. Then it calls LeanLookEvent.tickPlayers once with the level and that same list. Damage
 * to a maid goes to the crying logic. The other hooks return fixed answers, except the food check,
 * which defers to MoodVisualController.
 */
package com.github.QuadaNo.moreanimation.compat.event;

import com.github.QuadaNo.moreanimation.compat.animation.MaidAnimationData;
import com.github.QuadaNo.moreanimation.config.MoreAnimationConfig;
import com.github.QuadaNo.moreanimation.groom.AutoGroomRequest;
import com.github.QuadaNo.moreanimation.moodvfx.MoodVisualController;
import com.github.QuadaNo.moreanimation.platform.event.LevelTickEvent;
import com.github.QuadaNo.moreanimation.platform.event.LivingDamageEvent;
import com.github.QuadaNo.moreanimation.platform.event.SubscribeEvent;
import com.github.QuadaNo.moreanimation.sleepblanket.AutoMaidBlanket;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.util.List;

import net.minecraft.class_1282;
import net.minecraft.class_1799;
import net.minecraft.class_3218;
import net.minecraft.class_5575;

/**
 * Runs the per-maid server ticks and the damage hook. No maid is held by a bow, maid pair or walk
 * interaction.
 */
public final class MaidInteractionEvent {
    public static boolean isMovementControlled(EntityMaid maid) { return false; }
    public static boolean isMaidPairParticipant(EntityMaid maid) { return false; }
    public static void finishBowForReaction(EntityMaid maid) {}

    public static boolean isBlacklistedFood(class_1799 stack) { return MoodVisualController.isBlacklistedFood(stack); }

    /**
     * A single hit that alone reaches the cry damage threshold.
     */
    public static boolean isSevereInjury(EntityMaid maid, class_1282 source, float loss) {
        // Compares a single hit's loss with the clamped configured threshold. If the clamped
        // threshold is 6, a loss of 6 counts and a loss of 5.9 does not.
        return loss >= CryDamageCounter.clampThreshold(MoreAnimationConfig.getCryDamageThreshold());
    }

    /**
     * Once per server level tick, every loaded maid of that level.
     */
    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        // Any level that is not a server level is skipped, so none of the ticks below run on the
        // client.
        if (!(event.getLevel() instanceof class_3218 level)) return;
        // The always-true filter keeps every maid entity in the level. The same list is handed to
        // the lean-look player pass after the loop.
        List<? extends EntityMaid> maids = level.method_18198(class_5575.method_31795(EntityMaid.class), maid -> true);
        for (EntityMaid maid : maids) {
            // Crying ticks first, so every later handler in this maid's sequence sees her crying
            // state for this tick.
            CryingEvent.tick(maid);
            ColdBiomeShiverEvent.serverTick(maid);
            EmotionStatusEvents.serverTick(maid);
            ItemInteractionMoodEvent.serverTick(maid);
            LeanLookEvent.serverTick(maid);
            MaidAmbientReactionEvent.serverTick(maid);
            MaidReactionEvent.serverTick(maid);
            ThunderSleepEvent.serverTick(maid);
            AutoGroomRequest.serverTick(maid);
            AutoMaidBlanket.tick(maid);
            MaidAnimationData.tickExpressions(maid);
            // Last, so the mood sees this tick's crying and expressions.
            MoodVisualController.serverTick(maid);
        }
        LeanLookEvent.tickPlayers(level, maids);
    }

    @SubscribeEvent
    public static void onDamage(LivingDamageEvent.Post event) {
        // Only maids are handled, and the event's post-damage amount is passed as the health loss.
        if (event.getEntity() instanceof EntityMaid maid) CryingEvent.onHealthLoss(maid, event.getSource(), event.getNewDamage());
    }

    private MaidInteractionEvent() {}
}
