/*
 * An item that, when used on an EntityMaid for which method_6171 holds with the acting player,
 * opens ExpressionItemClient for that maid's entity id on the client and returns field_5812. Any
 * other target returns field_5811.
 */
package com.github.QuadaNo.moreanimation.core;

import com.github.QuadaNo.moreanimation.client.ExpressionItemClient;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;

public class ExpressionItem extends class_1792 {
    public ExpressionItem(class_1792.class_1793 properties) {
        super(properties);
    }

    @Override
    public class_1269 method_7847(class_1799 stack, class_1657 player, class_1309 target, class_1268 hand) {
        if (target instanceof EntityMaid maid && maid.method_6171(player)) {
            // Only the side where method_8608 holds opens the screen. The environment check keeps
            // ExpressionItemClient from being loaded when the game is not a client install.
            if (player.method_37908().method_8608()) {
                int targetId = target.method_5628();
                if (FabricLoader.getInstance().getEnvironmentType() == EnvType.CLIENT) {
                    ExpressionItemClient.open(targetId);
                }
            }
            // Both sides return field_5812 for a matching maid, though only the client opens
            // anything.
            return class_1269.field_5812;
        }
        return class_1269.field_5811;
    }
}
