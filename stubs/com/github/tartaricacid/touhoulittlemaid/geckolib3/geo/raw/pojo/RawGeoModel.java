/* Stand-in for the maid mod's GeckoLib raw geometry file (Bedrock "minecraft:geometry" JSON). */
package com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.raw.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RawGeoModel {
    @SerializedName("minecraft:geometry")
    public List<Geometry> geometry = List.of();

    public static class Geometry {
        public Description description = new Description();
        public List<Bone> bones = List.of();
    }

    public static class Description {
        public String identifier = "";
        @SerializedName("texture_width")
        public int textureWidth = 64;
        @SerializedName("texture_height")
        public int textureHeight = 64;
    }

    public static class Bone {
        public String name;
        public String parent;
        public float[] pivot = new float[3];
        public float[] rotation = new float[3];
        public List<Cube> cubes = List.of();
    }

    public static class Cube {
        public float[] origin = new float[3];
        public float[] size = new float[3];
        public float[] uv = new float[2];
    }
}
