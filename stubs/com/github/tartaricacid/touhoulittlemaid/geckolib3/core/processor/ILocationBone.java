/* Stand-in for the maid mod's GeckoLib ILocationBone: a bone's pivot (pixels), rotation (radians), position offset (pixels) and scale. */
package com.github.tartaricacid.touhoulittlemaid.geckolib3.core.processor;

public interface ILocationBone {
    float getPivotX();

    float getPivotY();

    float getPivotZ();

    float getRotationX();

    float getRotationY();

    float getRotationZ();

    float getPositionX();

    float getPositionY();

    float getPositionZ();

    float getScaleX();

    float getScaleY();

    float getScaleZ();
}
