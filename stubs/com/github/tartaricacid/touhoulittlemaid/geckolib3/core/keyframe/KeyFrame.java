/* Stand-in for the maid mod's GeckoLib KeyFrame: a value moving linearly from start to end over its length in ticks. */
package com.github.tartaricacid.touhoulittlemaid.geckolib3.core.keyframe;

import org.joml.Vector3f;

public record KeyFrame(double length, Vector3f start, Vector3f end) {
}
