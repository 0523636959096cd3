/* Stand-in for the maid mod's DefaultMaidHealSelfMeal: a food the maid eats unless the heal meal block list (id or regex) names it. */
package com.github.tartaricacid.touhoulittlemaid.entity.task.meal;

import com.github.tartaricacid.touhoulittlemaid.api.task.meal.IMaidMeal;
import com.github.tartaricacid.touhoulittlemaid.config.subconfig.MaidConfig;
import com.github.tartaricacid.touhoulittlemaid.event.MaidMealRegConfigEvent;

import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_9334;

public final class DefaultMaidHealSelfMeal {
    private DefaultMaidHealSelfMeal() {
    }

    @SuppressWarnings("unchecked")
    public static boolean isHealMeal(class_1799 stack) {
        return stack.method_57824(class_9334.field_50075) != null
                && !IMaidMeal.isBlockList(stack, (List<String>) MaidConfig.MAID_HEAL_MEALS_BLOCK_LIST.get())
                && !IMaidMeal.isBlockList(stack, MaidMealRegConfigEvent.HEAL_MEAL_REGEX);
    }
}
