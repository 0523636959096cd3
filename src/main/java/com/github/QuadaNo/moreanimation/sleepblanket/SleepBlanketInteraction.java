/*
 * Handles a player using a carpet on a bed. The event handler filters cheaply on both sides, the
 * client just cancels with a success result, and the server runs use. use refuses when a live
 * marker already covers the bed or no maid lies in it. Otherwise create checks everything again
 * and spawns a SleepBlanketEntity for the first maid found. Without field_7477, one carpet is
 * taken and later returned; with it, the stack is kept and the marker is told not to return
 * anything.
 */
package com.github.QuadaNo.moreanimation.sleepblanket;

import com.github.QuadaNo.moreanimation.moodvfx.MoodVisualController;
import com.github.QuadaNo.moreanimation.platform.event.PlayerInteractEvent;
import com.github.QuadaNo.moreanimation.platform.event.SubscribeEvent;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.mojang.logging.LogUtils;

import java.util.List;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3218;

/** 玩家手持地毯右键有女仆睡着的床时铺上睡毯。 */
public final class SleepBlanketInteraction {
    @SubscribeEvent
    public static void rightClick(PlayerInteractEvent.RightClickBlock event) {
        // The event is left alone when method_7325 holds or the held item has no carpet color.
        if (event.getEntity().method_7325() || BlanketCarpets.color(event.getItemStack()) == null) return;
        class_1937 level = event.getLevel();
        BlanketBed bed = BlanketBed.resolve(level, event.getPos());
        if (bed == null) return;
        if (!SleepBlanketConfig.ENABLED.get()) return;
        // On the client the event is cancelled with field_5812 right away and nothing is spawned;
        // the server decides the real outcome.
        if (level.field_9236) {
            event.setCanceled(true);
            event.setCancellationResult(class_1269.field_5812);
            return;
        }
        class_1269 result = use((class_3218) level, event.getEntity(), event.getHand(), event.getPos());
        // field_5811 means use declined, so the event stays uncancelled; any other result cancels
        // it.
        if (result != class_1269.field_5811) {
            event.setCanceled(true);
            event.setCancellationResult(result);
        }
    }

    static boolean existing(class_1937 level, BlanketBed bed) {
        // True when any SleepBlanketEntity in the search box that has not been removed shares the
        // bed's head position, which keeps one bed to at most one marker.
        return !level.method_8390(SleepBlanketEntity.class, bed.searchBox(),
                entity -> !entity.method_31481() && entity.bed().head().equals(bed.head())).isEmpty();
    }

    /** Server-side handling of a carpet item used on a bed. */
    public static class_1269 use(class_3218 level, class_1657 player, class_1268 hand, class_2338 clicked) {
        class_1799 stack = player.method_5998(hand);
        if (!SleepBlanketConfig.ENABLED.get() || player.method_7325() || player.method_37908() != level
                || BlanketCarpets.color(stack) == null) return class_1269.field_5811;
        BlanketBed bed = BlanketBed.resolve(level, clicked);
        if (bed == null) return class_1269.field_5811;
        if (existing(level, bed)) {
            player.method_7353(class_2561.method_43471("message.moreanimation.sleep_blanket.occupied"), true);
            return class_1269.field_21466;
        }
        // Collects the maids in the search box that the bed contains; only the first one is used.
        List<EntityMaid> maids = level.method_8390(EntityMaid.class, bed.searchBox(), bed::contains);
        if (maids.isEmpty()) {
            player.method_7353(class_2561.method_43471("message.moreanimation.sleep_blanket.empty"), true);
            return class_1269.field_21466;
        }
        // field_7477 decides both the return flag and whether a carpet is taken: without it, one
        // item leaves the hand and comes back on release.
        SleepBlanketEntity marker = create(level, bed, maids.get(0), stack, !player.method_31549().field_7477);
        // A failed create reports field_5814 and leaves the player's stack untouched.
        if (marker == null) return class_1269.field_5814;
        if (!player.method_31549().field_7477) stack.method_7934(1);
        else player.method_7353(class_2561.method_43471("message.moreanimation.sleep_blanket.creative"), true);
        MoodVisualController.blanketCreated(maids.get(0), false);
        LogUtils.getLogger().debug("[sleep-blanket] created maid={} bed={} carpet={}", marker.maidId(), bed.head(), marker.color());
        return class_1269.field_21466;
    }

    /** Spawns a blanket marker after re-checking config, bed, maid and carpet. */
    static SleepBlanketEntity create(class_3218 level, BlanketBed bed, EntityMaid maid,
                                         class_1799 stack, boolean shouldReturn) {
        // Checks the state again and returns null if config is off, the maid is in another level
        // or off the bed, the bed resolves differently, or a marker already exists.
        if (!SleepBlanketConfig.ENABLED.get() || maid.method_37908() != level || BlanketCarpets.color(stack) == null
                || !bed.equals(BlanketBed.resolve(level, bed.head())) || !bed.contains(maid)
                || existing(level, bed)) return null;
        SleepBlanketEntity marker = SleepBlankets.TYPE.get().method_5883(level);
        if (marker == null) return null;
        marker.initialize(bed, maid, stack, shouldReturn);
        // Also null when the level refuses the spawn, so callers never hold an unspawned marker.
        return level.method_8649(marker) ? marker : null;
    }

    private SleepBlanketInteraction() {}
}
