/* Stand-in for the maid mod's GeckoLib GeckoLibCache: loaded geometry and animation files by location. */
package com.github.tartaricacid.touhoulittlemaid.geckolib3.resource;

import com.github.tartaricacid.touhoulittlemaid.geckolib3.file.AnimationFile;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.render.built.GeoModel;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2960;

public final class GeckoLibCache {
    private static final GeckoLibCache INSTANCE = new GeckoLibCache();
    private final Map<class_2960, GeoModel> geoModels = new HashMap<>();
    private final Map<class_2960, AnimationFile> animations = new HashMap<>();

    public static GeckoLibCache getInstance() {
        return INSTANCE;
    }

    public Map<class_2960, GeoModel> getGeoModels() {
        return geoModels;
    }

    public Map<class_2960, AnimationFile> getAnimations() {
        return animations;
    }
}
