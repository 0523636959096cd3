/* Stand-in for the maid mod's GeckoLib BoneTopLevelSnapshot: the pose a controller animates a bone from, with the last point it reached. */
package com.github.tartaricacid.touhoulittlemaid.geckolib3.core.snapshot;

import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.processor.IBone;

public class BoneTopLevelSnapshot extends BoneSnapshot {
    public final IBone bone;
    public final BoneSnapshot cachedPointData = new BoneSnapshot();

    public BoneTopLevelSnapshot(IBone bone) {
        super(bone);
        this.bone = bone;
    }
}
