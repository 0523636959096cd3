/* Stand-in for the maid mod's Fabric entrypoint: the event phase ids, and its start (entity types, blocks and its config registered). */
package cn.sh1rocu.touhoulittlemaid;

import com.github.tartaricacid.touhoulittlemaid.config.subconfig.MaidConfig;
import com.github.tartaricacid.touhoulittlemaid.entity.item.EntityChair;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.event.MaidMealRegConfigEvent;
import com.github.tartaricacid.touhoulittlemaid.init.InitBlocks;

import fuzs.forgeconfigapiport.fabric.api.neoforge.v4.NeoForgeConfigRegistry;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.neoforged.fml.config.ModConfig;

public final class TouhouLittleMaidFabric implements ModInitializer {
    public static final String MOD_ID = "touhou_little_maid";
    public static final class_2960 HIGHEST = class_2960.method_60655(MOD_ID, "highest");
    public static final class_2960 HIGH = class_2960.method_60655(MOD_ID, "high");
    public static final class_2960 LOW = class_2960.method_60655(MOD_ID, "low");
    public static final class_2960 LOWEST = class_2960.method_60655(MOD_ID, "lowest");

    @Override
    public void onInitialize() {
        class_2378.method_10230(class_7923.field_41177, class_2960.method_60655(MOD_ID, "maid"), EntityMaid.TYPE);
        class_2378.method_10230(class_7923.field_41177, class_2960.method_60655(MOD_ID, "chair"), EntityChair.TYPE);
        class_2378.method_10230(class_7923.field_41175, class_2960.method_60655(MOD_ID, "maid_bed"), InitBlocks.MAID_BED);
        MaidMealRegConfigEvent.register();
        NeoForgeConfigRegistry.INSTANCE.register(MOD_ID, ModConfig.Type.COMMON, MaidConfig.SPEC);
    }
}
