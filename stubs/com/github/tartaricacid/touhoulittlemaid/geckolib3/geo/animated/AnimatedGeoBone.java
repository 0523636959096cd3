/* Stand-in for the maid mod's GeckoLib AnimatedGeoBone: the live pose of a built bone, with its visibility flags and children. */
package com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.animated;

import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.processor.IBone;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.snapshot.BoneSnapshot;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.render.built.GeoBone;

import java.util.ArrayList;
import java.util.List;

public class AnimatedGeoBone implements IBone {
    private final GeoBone geoBone;
    private final List<AnimatedGeoBone> children = new ArrayList<>();
    private final BoneSnapshot initial;
    private float rotationX, rotationY, rotationZ;
    private float positionX, positionY, positionZ;
    private float scaleX = 1, scaleY = 1, scaleZ = 1;

    public AnimatedGeoBone(GeoBone geoBone) {
        this.geoBone = geoBone;
        this.rotationX = geoBone.rotation().x();
        this.rotationY = geoBone.rotation().y();
        this.rotationZ = geoBone.rotation().z();
        this.initial = new BoneSnapshot(this);
    }

    public GeoBone geoBone() {
        return geoBone;
    }

    public List<AnimatedGeoBone> children() {
        return children;
    }

    @Override
    public String getName() {
        return geoBone.name();
    }

    @Override
    public BoneSnapshot getInitialSnapshot() {
        return initial;
    }

    /** Built-in models hide no bone. */
    public boolean isHidden() {
        // These flags are always false in this stub; a GeckoLib bone keeps them as state that can
        // be set while rendering.
        return false;
    }

    public boolean cubesAreHidden() {
        return false;
    }

    public boolean childBonesAreHiddenToo() {
        return false;
    }

    @Override public float getPivotX() { return geoBone.pivot().x(); }
    @Override public float getPivotY() { return geoBone.pivot().y(); }
    @Override public float getPivotZ() { return geoBone.pivot().z(); }
    @Override public float getRotationX() { return rotationX; }
    @Override public float getRotationY() { return rotationY; }
    @Override public float getRotationZ() { return rotationZ; }
    @Override public float getPositionX() { return positionX; }
    @Override public float getPositionY() { return positionY; }
    @Override public float getPositionZ() { return positionZ; }
    @Override public float getScaleX() { return scaleX; }
    @Override public float getScaleY() { return scaleY; }
    @Override public float getScaleZ() { return scaleZ; }
    @Override public void setRotationX(float value) { rotationX = value; }
    @Override public void setRotationY(float value) { rotationY = value; }
    @Override public void setRotationZ(float value) { rotationZ = value; }
    @Override public void setPositionX(float value) { positionX = value; }
    @Override public void setPositionY(float value) { positionY = value; }
    @Override public void setPositionZ(float value) { positionZ = value; }
    @Override public void setScaleX(float value) { scaleX = value; }
    @Override public void setScaleY(float value) { scaleY = value; }
    @Override public void setScaleZ(float value) { scaleZ = value; }
}
