/* Stand-in for the maid mod's GeckoMaidEntity: a maid's GeckoLib animation state; every maid here uses the built-in maid model. */
package com.github.tartaricacid.touhoulittlemaid.client.entity;

import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.AnimatableEntity;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.controller.AnimationController;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.file.AnimationFile;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.animated.AnimatedGeoModel;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.raw.pojo.Converter;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.raw.tree.RawGeometryTree;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.render.GeoBuilder;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.render.built.GeoModel;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.resource.GeckoLibCache;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1309;
import net.minecraft.class_2960;
import net.minecraft.class_310;

public class GeckoMaidEntity<T extends class_1309> extends AnimatableEntity<T> {
    public static final class_2960 GEO = class_2960.method_60655("touhou_little_maid", "geo/maid.geo.json");
    public static final class_2960 ANIMATION = class_2960.method_60655("touhou_little_maid", "animations/maid.animation.json");
    public static final class_2960 TEXTURE = class_2960.method_60655("touhou_little_maid", "textures/entity/maid.png");
    /** Models are shared by every maid that uses them, as the maid mod does. */
    private static final Map<class_2960, AnimatedGeoModel> MODELS = new HashMap<>();

    public GeckoMaidEntity(T maid) {
        super(maid);
        for (String name : new String[]{"main", "misc", "parallel_5_controller", "parallel_6_controller", "parallel_7_controller"}) {
            getAnimationData().addAnimationController(new AnimationController<>(name, 0));
        }
        // A missing cache entry gets a bare new AnimationFile() rather than one parsed from
        // maid.animation.json; the maid mod parses its animation files when it loads model packs.
        GeckoLibCache.getInstance().getAnimations().computeIfAbsent(ANIMATION, id -> new AnimationFile());
    }

    /**
     * GEO is returned whatever the maid's model id is, while the maid mod looks the model up by
     * that id.
     */
    @Override
    public AnimatedGeoModel getCurrentModel() {
        return MODELS.computeIfAbsent(GEO, id -> new AnimatedGeoModel(GeckoLibCache.getInstance().getGeoModels()
                .computeIfAbsent(id, GeckoMaidEntity::load)));
    }

    private static GeoModel load(class_2960 id) {
        try (InputStream input = class_310.method_1551().method_1478().open(id)) {
            return GeoBuilder.getGeoBuilder().constructGeoModel(RawGeometryTree.parseHierarchy(Converter.fromInputStream(input)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public class_2960 getTextureLocation() {
        return TEXTURE;
    }

    public class_2960 getAnimationFileLocation() {
        return ANIMATION;
    }
}
