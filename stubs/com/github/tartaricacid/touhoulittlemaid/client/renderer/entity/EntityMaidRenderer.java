/* Stand-in for the maid mod's EntityMaidRenderer: the maid's living-entity renderer, which hands GeckoLib models to the GeckoLib renderer. */
package com.github.tartaricacid.touhoulittlemaid.client.renderer.entity;

import com.github.tartaricacid.touhoulittlemaid.client.entity.GeckoMaidEntity;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;
import net.minecraft.class_922;

public class EntityMaidRenderer extends class_922<EntityMaid> {
    private final GeckoEntityMaidRenderer gecko;

    public EntityMaidRenderer(class_5617.class_5618 context) {
        super(context);
        this.gecko = new GeckoEntityMaidRenderer(context);
    }

    @Override
    public class_2960 method_3931(EntityMaid maid) {
        return GeckoMaidEntity.TEXTURE;
    }

    /**
     * Both renderers run here, GeckoLib first; the maid mod draws each maid through only one of
     * them, chosen by her model.
     */
    @Override
    public void method_4054(EntityMaid maid, float yaw, float partialTick, class_4587 stack, class_4597 buffers, int light) {
        gecko.method_3936(maid, yaw, partialTick, stack, buffers, light);
        super.method_4054(maid, yaw, partialTick, stack, buffers, light);
    }
}
