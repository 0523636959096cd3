/* Stand-in for the maid mod's GeckoLib RawGeometryTree: the raw bones arranged by parent. */
package com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.raw.tree;

import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.raw.pojo.RawGeoModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RawGeometryTree {
    public final RawGeoModel.Description properties;
    public final List<Node> topLevelBones = new ArrayList<>();

    public record Node(RawGeoModel.Bone bone, List<Node> children) {
    }

    private RawGeometryTree(RawGeoModel.Description properties) {
        this.properties = properties;
    }

    /** Builds the tree of the file's first geometry; a bone whose parent is missing is a top-level bone. */
    public static RawGeometryTree parseHierarchy(RawGeoModel model) {
        RawGeoModel.Geometry geometry = model.geometry.getFirst();
        RawGeometryTree tree = new RawGeometryTree(geometry.description);
        Map<String, Node> nodes = new LinkedHashMap<>();
        for (RawGeoModel.Bone bone : geometry.bones) nodes.put(bone.name, new Node(bone, new ArrayList<>()));
        for (Node node : nodes.values()) {
            Node parent = node.bone().parent == null ? null : nodes.get(node.bone().parent);
            (parent == null ? tree.topLevelBones : parent.children()).add(node);
        }
        return tree;
    }
}
