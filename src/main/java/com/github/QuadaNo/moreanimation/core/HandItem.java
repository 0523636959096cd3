package com.github.QuadaNo.moreanimation.core;

import com.github.QuadaNo.moreanimation.compat.event.CryingEvent;
import com.github.QuadaNo.moreanimation.compat.event.ThunderSleepEvent;
import com.github.QuadaNo.moreanimation.moodvfx.MoodVisualController;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;

/**
 * The owner's hand laid on a maid: held like any item in use, it acts once per hold.
 */
public class HandItem extends class_1792 {
    /**
     * Server side: player UUID to the UUID of the maid the hand rests on, until the use stops.
     */
    private static final Map<UUID, UUID> INTERACTIONS = new HashMap<>();

    public HandItem(class_1792.class_1793 properties) {
        super(properties);
    }

    @Override
    public class_1269 method_7847(class_1799 stack, class_1657 player, class_1309 target, class_1268 hand) {
        // Only a maid for which method_6171(player) holds reacts; anything else returns without
        // starting a use.
        if (!(target instanceof EntityMaid maid) || !maid.method_6171(player)) {
            return class_1269.field_5811;
        }
        // A maid scared by thunder is soothed, a crying one comforted, any other patted.
        if (!player.method_37908().method_8608()
                && INTERACTIONS.putIfAbsent(player.method_5667(), maid.method_5667()) == null
                && !ThunderSleepEvent.soothe(maid, player, hand) && !CryingEvent.comfort(maid)) {
            // This line runs only on the server, only on the first touch of a hold (putIfAbsent
            // found no entry), and only when neither soothe nor comfort took the touch. Thunder
            // comes before crying, and crying before a pat.
            MoodVisualController.headPatted(maid);
        }
        // The use starts on both sides even when the hand already rests on a maid, so the one map
        // entry lasts until onStopUsing.
        player.method_6019(hand);
        return class_1269.field_5812;
    }

    @Override
    public int method_7881(class_1799 stack, class_1309 user) {
        // 72000 ticks is an hour at 20 ticks a second, so a hold ends on release rather than by
        // timing out.
        return 72000;
    }

    public void onStopUsing(class_1799 stack, class_1309 user, int remainingTicks) {
        // Frees the player's entry so the next hold can act again.
        INTERACTIONS.remove(user.method_5667());
    }

    /**
     * Clears the entity both as a player whose hand rests on a maid and as a maid being held.
     */
    public static void clearInteraction(class_1297 entity) {
        INTERACTIONS.remove(entity.method_5667());
        // removeIf on values() deletes the matching map entries themselves.
        INTERACTIONS.values().removeIf(entity.method_5667()::equals);
    }

    public static void clearInteractions() {
        INTERACTIONS.clear();
    }
}
