/* Stand-in for the maid mod's GeckoLib GeoModel: built bones and the texture size. */
package com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.render.built;

import java.util.ArrayList;
import java.util.List;

public class GeoModel {
    public final List<GeoBone> topLevelBones = new ArrayList<>();
    public final int textureWidth;
    public final int textureHeight;

    public GeoModel(int textureWidth, int textureHeight) {
        this.textureWidth = textureWidth;
        this.textureHeight = textureHeight;
    }
}
