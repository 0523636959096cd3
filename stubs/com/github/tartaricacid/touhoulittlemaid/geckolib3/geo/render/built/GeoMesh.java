/* Stand-in for the maid mod's GeckoLib GeoMesh: a bone's cubes as a corner and three edge vectors each, in blocks, with box-UV origins. */
package com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.render.built;

import java.util.ArrayList;
import java.util.List;

import org.joml.Vector2f;
import org.joml.Vector3f;
import org.joml.Vector3fc;

public class GeoMesh {
    private final List<Vector3f[]> cubes = new ArrayList<>();
    private final List<Vector2f> uvs = new ArrayList<>();

    public void add(Vector3f position, Vector3f dx, Vector3f dy, Vector3f dz, Vector2f uv) {
        cubes.add(new Vector3f[]{position, dx, dy, dz});
        uvs.add(uv);
    }

    public int getCubeCount() {
        return cubes.size();
    }

    public Vector3fc position(int cube) {
        return cubes.get(cube)[0];
    }

    public Vector3fc dx(int cube) {
        return cubes.get(cube)[1];
    }

    public Vector3fc dy(int cube) {
        return cubes.get(cube)[2];
    }

    public Vector3fc dz(int cube) {
        return cubes.get(cube)[3];
    }

    /** Box-UV origin of the cube in texture pixels. */
    public Vector2f uv(int cube) {
        return uvs.get(cube);
    }
}
