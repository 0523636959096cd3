/*
 * When a player finishes using an item, checks that the item was food and was actually consumed.
 * It then tells every maid nearby that MoodVisualController.canObserveFoodOwner accepts that its
 * owner finished eating. Stopping the server clears the record of handled events.
 */
package com.github.QuadaNo.moreanimation.moodvfx;

import com.github.QuadaNo.moreanimation.platform.event.EventPriority;
import com.github.QuadaNo.moreanimation.platform.event.LivingEntityUseItemEvent;
import com.github.QuadaNo.moreanimation.platform.event.ServerStoppingEvent;
import com.github.QuadaNo.moreanimation.platform.event.SubscribeEvent;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.class_1799;
import net.minecraft.class_3222;
import net.minecraft.class_9334;

public final class OwnerFoodMoodEvent {
    /**
     * A set over a WeakHashMap: a repeated dispatch of the same event is handled once, while
     * events no longer referenced elsewhere can still be collected.
     */
    private static final Set<LivingEntityUseItemEvent.Finish> SEEN =
            Collections.newSetFromMap(new WeakHashMap<>());

    private OwnerFoodMoodEvent() {}

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void finishedEating(LivingEntityUseItemEvent.Finish event) {
        if (!(event.getEntity() instanceof class_3222 owner) || !owner.method_5805()
                || owner.method_31481() || owner.method_7325()) return;
        class_1799 food = event.getItem();
        // Only food items count, and only when the use
        // actually consumed something.
        if (food.method_7960() || food.method_57824(class_9334.field_50075) == null
                || !completedConsumption(owner, food, event.getResultStack()) || !SEEN.add(event)) return;
        // Searches the owner's world within the owner's bounding box grown by
        // OWNER_FOOD_OBSERVE_RANGE, keeping only maids the controller allows to observe this
        // owner.
        List<EntityMaid> maids = owner.method_51469().method_8390(EntityMaid.class,
                owner.method_5829().method_1014(MoodVisualController.OWNER_FOOD_OBSERVE_RANGE),
                maid -> MoodVisualController.canObserveFoodOwner(maid, owner));
        for (EntityMaid maid : maids) MoodVisualController.ownerFinishedEating(maid, food);
    }

    private static boolean completedConsumption(class_3222 owner, class_1799 before, class_1799 after) {
        // Consumption is assumed in creative mode, or when the stack emptied, the item
        // or components changed, or the count dropped.
        return owner.method_31549().field_7477 || after.method_7960()
                || !class_1799.method_31577(before, after) || after.method_7947() < before.method_7947();
    }

    @SubscribeEvent
    public static void stopping(ServerStoppingEvent event) {
        SEEN.clear();
    }
}
