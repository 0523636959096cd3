/* Stand-in for the maid mod's GeckoLib ILocationModel: a model that names the bone chain leading to its head. */
package com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.animated;

import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.processor.ILocationBone;

import java.util.List;

public interface ILocationModel {
    /** Root first; empty when the model declares no head chain. */
    List<? extends ILocationBone> headBones();
}
