/* Stand-in for the maid mod's MaidConfig: the item ids (or regexes) each kind of maid meal refuses. */
package com.github.tartaricacid.touhoulittlemaid.config.subconfig;

import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class MaidConfig {
    public static final ModConfigSpec SPEC;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> MAID_WORK_MEALS_BLOCK_LIST;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> MAID_HOME_MEALS_BLOCK_LIST;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> MAID_HEAL_MEALS_BLOCK_LIST;

    static {
        List<String> harmful = List.of("minecraft:rotten_flesh", "minecraft:spider_eye", "minecraft:poisonous_potato", "minecraft:pufferfish");
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        builder.push("maid");
        MAID_WORK_MEALS_BLOCK_LIST = builder.comment("Items a maid will not eat while working (item ids or regexes)")
                .defineList("MaidWorkMealsBlockList", harmful, entry -> entry instanceof String);
        MAID_HOME_MEALS_BLOCK_LIST = builder.comment("Items a maid will not eat at home (item ids or regexes)")
                .defineList("MaidHomeMealsBlockList", harmful, entry -> entry instanceof String);
        MAID_HEAL_MEALS_BLOCK_LIST = builder.comment("Items a maid will not eat to heal herself (item ids or regexes)")
                .defineList("MaidHealMealsBlockList", harmful, entry -> entry instanceof String);
        builder.pop();
        SPEC = builder.build();
    }

    private MaidConfig() {
    }
}
