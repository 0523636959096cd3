/* Stand-in for the maid mod's IMaidMeal: block-list checks of a food's item id. */
package com.github.tartaricacid.touhoulittlemaid.api.task.meal;

import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import net.minecraft.class_1799;
import net.minecraft.class_7923;

public interface IMaidMeal {
    /** An entry of this form is an item id; anything else in a block list is a regex. */
    Pattern ITEM_ID = Pattern.compile("[a-z0-9_.-]+:[a-z0-9_./-]+");

    static boolean isBlockList(class_1799 stack, List<String> blockList) {
        return blockList.contains(String.valueOf(class_7923.field_41178.method_10221(stack.method_7909())));
    }

    static boolean isBlockList(class_1799 stack, Set<Pattern> regexes) {
        String id = String.valueOf(class_7923.field_41178.method_10221(stack.method_7909()));
        return regexes.stream().anyMatch(regex -> regex.matcher(id).matches());
    }
}
