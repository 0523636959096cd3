/* Stand-in for the maid mod's MaidMealRegConfigEvent: the regex entries of the meal block lists, compiled whenever MaidConfig loads. */
package com.github.tartaricacid.touhoulittlemaid.event;

import com.github.tartaricacid.touhoulittlemaid.api.task.meal.IMaidMeal;
import com.github.tartaricacid.touhoulittlemaid.config.subconfig.MaidConfig;

import fuzs.forgeconfigapiport.fabric.api.neoforge.v4.NeoForgeModConfigEvents;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import net.neoforged.fml.config.ModConfig;

public final class MaidMealRegConfigEvent {
    public static final Set<Pattern> WORK_MEAL_REGEX = new HashSet<>();
    public static final Set<Pattern> HOME_MEAL_REGEX = new HashSet<>();
    public static final Set<Pattern> HEAL_MEAL_REGEX = new HashSet<>();

    private MaidMealRegConfigEvent() {
    }

    public static void register() {
        NeoForgeModConfigEvents.loading("touhou_little_maid").register(MaidMealRegConfigEvent::rebuild);
    }

    private static void rebuild(ModConfig config) {
        if (config.getSpec() != MaidConfig.SPEC) return;
        compile(WORK_MEAL_REGEX, MaidConfig.MAID_WORK_MEALS_BLOCK_LIST.get());
        compile(HOME_MEAL_REGEX, MaidConfig.MAID_HOME_MEALS_BLOCK_LIST.get());
        compile(HEAL_MEAL_REGEX, MaidConfig.MAID_HEAL_MEALS_BLOCK_LIST.get());
    }

    /** Invalid regexes are left out. */
    private static void compile(Set<Pattern> regexes, List<? extends String> entries) {
        regexes.clear();
        for (String entry : entries) {
            if (IMaidMeal.ITEM_ID.matcher(entry).matches()) continue;
            try {
                regexes.add(Pattern.compile(entry));
            } catch (PatternSyntaxException ignored) {
            }
        }
    }
}
