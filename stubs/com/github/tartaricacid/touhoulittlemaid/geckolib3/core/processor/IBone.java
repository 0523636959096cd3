/* Stand-in for the maid mod's GeckoLib IBone: a named bone whose pose animations write. */
package com.github.tartaricacid.touhoulittlemaid.geckolib3.core.processor;

import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.snapshot.BoneSnapshot;

public interface IBone extends ILocationBone {
    String getName();

    void setRotationX(float value);

    void setRotationY(float value);

    void setRotationZ(float value);

    void setPositionX(float value);

    void setPositionY(float value);

    void setPositionZ(float value);

    void setScaleX(float value);

    void setScaleY(float value);

    void setScaleZ(float value);

    /** The bone's pose before any animation. */
    BoneSnapshot getInitialSnapshot();
}
