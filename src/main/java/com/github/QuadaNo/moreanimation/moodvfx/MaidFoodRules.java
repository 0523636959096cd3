/*
 * Decides whether a stack a maid eats falls on any of the maid mod's meal block lists, so the mood
 * code can react to disliked food. Both public checks share one test that looks at the work, home
 * and heal lists, each checked both as a configured list and as a regex set.
 */
package com.github.QuadaNo.moreanimation.moodvfx;

import com.github.tartaricacid.touhoulittlemaid.api.task.meal.IMaidMeal;
import com.github.tartaricacid.touhoulittlemaid.config.subconfig.MaidConfig;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.event.MaidMealRegConfigEvent;

import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_9334;

public final class MaidFoodRules {
    private MaidFoodRules() {}

    /**
     * Food only counts as blacklisted when the stack carries the food component; a null
     * maid or an empty stack is never blacklisted.
     */
    public static boolean isBlacklistedFood(EntityMaid maid, class_1799 stack) {
        return maid != null && !stack.method_7960() && stack.method_57824(class_9334.field_50075) != null && listed(stack);
    }

    /**
     * Unlike isBlacklistedFood, this skips the food-component check, so it also matches the item
     * form of an eaten block.
     */
    public static boolean isBlacklistedConsumedFood(EntityMaid maid, class_1799 stack) {
        return maid != null && !stack.method_7960() && listed(stack);
    }

    /**
     * Stops at the first match, checking the work, home and then heal entries; the raw List casts
     * pass the config values to isBlockList.
     */
    private static boolean listed(class_1799 stack) {
        return IMaidMeal.isBlockList(stack, (List) MaidConfig.MAID_WORK_MEALS_BLOCK_LIST.get())
                || IMaidMeal.isBlockList(stack, MaidMealRegConfigEvent.WORK_MEAL_REGEX)
                || IMaidMeal.isBlockList(stack, (List) MaidConfig.MAID_HOME_MEALS_BLOCK_LIST.get())
                || IMaidMeal.isBlockList(stack, MaidMealRegConfigEvent.HOME_MEAL_REGEX)
                || IMaidMeal.isBlockList(stack, (List) MaidConfig.MAID_HEAL_MEALS_BLOCK_LIST.get())
                || IMaidMeal.isBlockList(stack, MaidMealRegConfigEvent.HEAL_MEAL_REGEX);
    }
}
