/* Stand-in for the maid mod's GeckoLib AnimatedGeoModel: the animated bones of one built model. */
package com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.animated;

import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.render.built.GeoBone;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.render.built.GeoModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AnimatedGeoModel implements ILocationModel {
    private final GeoModel geoModel;
    private final Map<String, AnimatedGeoBone> bones = new LinkedHashMap<>();
    private final List<AnimatedGeoBone> topLevelBones = new ArrayList<>();

    public AnimatedGeoModel(GeoModel geoModel) {
        this.geoModel = geoModel;
        for (GeoBone bone : geoModel.topLevelBones) topLevelBones.add(animate(bone));
    }

    private AnimatedGeoBone animate(GeoBone bone) {
        AnimatedGeoBone animated = new AnimatedGeoBone(bone);
        bones.put(bone.name(), animated);
        for (GeoBone child : bone.children) animated.children().add(animate(child));
        return animated;
    }

    public GeoModel geoModel() {
        return geoModel;
    }

    public Map<String, AnimatedGeoBone> bones() {
        return bones;
    }

    public List<AnimatedGeoBone> topLevelBones() {
        return topLevelBones;
    }

    /** GeckoLib geometry files declare no head chain. */
    @Override
    public List<AnimatedGeoBone> headBones() {
        return List.of();
    }
}
