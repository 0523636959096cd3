/* Stand-in for the maid mod's GeckoLib GeoBone: a built bone with its bind pose (pivot in pixels, rotation in radians). */
package com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.render.built;

import java.util.ArrayList;
import java.util.List;

import org.joml.Vector3f;
import org.joml.Vector3fc;

public class GeoBone {
    private final String name;
    private final GeoBone parent;
    private final Vector3f pivot;
    private final Vector3f rotation;
    private final GeoMesh cubes;
    public final List<GeoBone> children = new ArrayList<>();

    public GeoBone(String name, GeoBone parent, Vector3f pivot, Vector3f rotation, GeoMesh cubes) {
        this.name = name;
        this.parent = parent;
        this.pivot = pivot;
        this.rotation = rotation;
        this.cubes = cubes;
    }

    public String name() {
        return name;
    }

    public GeoBone parent() {
        return parent;
    }

    public Vector3fc pivot() {
        return pivot;
    }

    public Vector3fc rotation() {
        return rotation;
    }

    public GeoMesh cubes() {
        return cubes;
    }
}
