/* Stand-in for the maid mod's GeckoLib GeoBuilder: builds a model from a raw tree (pixels to blocks for cubes, degrees to radians). */
package com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.render;

import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.raw.pojo.RawGeoModel;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.raw.tree.RawGeometryTree;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.render.built.GeoBone;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.render.built.GeoMesh;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.render.built.GeoModel;


import org.joml.Vector2f;
import org.joml.Vector3f;

public final class GeoBuilder {
    private static final GeoBuilder INSTANCE = new GeoBuilder();

    public static GeoBuilder getGeoBuilder() {
        return INSTANCE;
    }

    public GeoModel constructGeoModel(RawGeometryTree tree) {
        GeoModel model = new GeoModel(tree.properties.textureWidth, tree.properties.textureHeight);
        for (RawGeometryTree.Node node : tree.topLevelBones) model.topLevelBones.add(build(node, null));
        return model;
    }

    private static GeoBone build(RawGeometryTree.Node node, GeoBone parent) {
        RawGeoModel.Bone raw = node.bone();
        GeoMesh mesh = new GeoMesh();
        for (RawGeoModel.Cube cube : raw.cubes) {
            mesh.add(new Vector3f(cube.origin[0], cube.origin[1], cube.origin[2]).div(16F),
                    new Vector3f(cube.size[0] / 16F, 0, 0), new Vector3f(0, cube.size[1] / 16F, 0),
                    new Vector3f(0, 0, cube.size[2] / 16F), new Vector2f(cube.uv[0], cube.uv[1]));
        }
        GeoBone bone = new GeoBone(raw.name, parent, new Vector3f(raw.pivot[0], raw.pivot[1], raw.pivot[2]),
                new Vector3f((float) Math.toRadians(raw.rotation[0]), (float) Math.toRadians(raw.rotation[1]),
                        (float) Math.toRadians(raw.rotation[2])), mesh);
        for (RawGeometryTree.Node child : node.children()) bone.children.add(build(child, bone));
        return bone;
    }

    private GeoBuilder() {
    }
}
