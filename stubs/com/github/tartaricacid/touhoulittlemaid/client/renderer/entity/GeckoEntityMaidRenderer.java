/* Stand-in for the maid mod's GeckoEntityMaidRenderer: draws maids through GeckoLib, one animatable per maid. */
package com.github.tartaricacid.touhoulittlemaid.client.renderer.entity;

import com.github.tartaricacid.touhoulittlemaid.client.entity.GeckoMaidEntity;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.AnimatableEntity;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.GeoReplacedEntityRenderer;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_2960;
import net.minecraft.class_5617;

public class GeckoEntityMaidRenderer extends GeoReplacedEntityRenderer<EntityMaid> {
    private final Map<EntityMaid, GeckoMaidEntity<EntityMaid>> animatables = new WeakHashMap<>();

    public GeckoEntityMaidRenderer(class_5617.class_5618 context) {
        super(context);
    }

    @Override
    protected AnimatableEntity<?> animatable(EntityMaid maid) {
        return animatables.computeIfAbsent(maid, GeckoMaidEntity::new);
    }

    /**
     * This is always the built-in texture; the maid mod takes the texture from the maid's model.
     */
    @Override
    public class_2960 method_3931(EntityMaid maid) {
        return GeckoMaidEntity.TEXTURE;
    }
}
