/*
 * Derives tear tracks and a face anchor from a model's bones. Cube corners of head-related bones
 * are moved into the head bone's space and split into skin boxes and eye boxes. A face box and a
 * left/right eye pair are chosen from these. When both eyes are found, a five-point path is built
 * for each eye that runs down the skin surface. Results are memoised in weak maps that clear()
 * empties and that reset once they pass 128 entries. Points are kept in units multiplied by 16,
 * and point() divides them back.
 */
package com.github.QuadaNo.moreanimation.client.tears;

import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.animated.AnimatedGeoBone;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.animated.AnimatedGeoModel;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.render.built.GeoBone;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.render.built.GeoMesh;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * left and right hold one tear path per eye, top point first; width uses the same units as the
 * points.
 */
public record TearProfile(String id, String backend, String head, List<Vector3f> left, List<Vector3f> right, float width) {

    /**
     * Each cube is a list of eight corners in the ×16 units; parent is "" for a root bone.
     */
    public record Bone(String name, String parent, Vector3f pivot,
            Vector3f rotation, List<List<Vector3f>> cubes) {

    }

    public record Face(String id, String backend, String head,
            float x, float y, float z, float width, float height,
            boolean eyes) {

        /**
         * Scales position and size together and keeps id, head and the eyes flag.
         */
        public Face scaled(String backend, float scale) {
            return new Face(id, backend, head, x * scale, y * scale, z * scale,
                    width * scale, height * scale, eyes);
        }
    }

    public record Geometry(TearProfile tears, Face face) {

        public Geometry scaled(String backend, float scale) {
            // A missing part stays null instead of being scaled.
            return new Geometry(tears == null ? null : tears.forBackend(backend, scale),
                    face == null ? null : face.scaled(backend, scale));
        }
    }

    /**
     * Returned when the head bone or a usable face box cannot be found.
     */
    private static final Geometry EMPTY = new Geometry(null, null);
    private static final Map<Object, Geometry> CACHE = new WeakHashMap<>();
    private static final Map<AnimatedGeoModel, List<AnimatedGeoBone>> CHAINS = new WeakHashMap<>();

    public static void clear() {
        CACHE.clear();
        CHAINS.clear();
    }

    /**
     * An eye of 0 selects left and any other value selects right; the copy is divided by 16 so the
     * stored point is untouched.
     */
    public Vector3f point(int eye, int index) {
        return new Vector3f((eye == 0 ? left : right).get(index)).div(16F);
    }

    /**
     * Counts only the left path; path() builds five points for each eye.
     */
    public int points() {
        return left.size();
    }

    public static String normalized(String name) {
        // For example "Left_Eye.Lid" becomes "lefteyelid".
        return name.toLowerCase(Locale.ROOT).replaceAll("[_.\\- ]", "");
    }

    public static boolean relevant(String name) {
        String n = normalized(name);
        // Decides which bones have their cubes collected: head-like bones plus any bone that
        // eyePriority ranks as an eye.
        return n.equals("head") || n.equals("face") || n.equals("headbase") || n.matches("head[0-9]+")
                || eyePriority(name) < 100;
    }

    // Lower values mark bones that are more likely to outline the actual eye
    private static int eyePriority(String name) {
        // A leading "ysmglow" is dropped, so glow bones rank like their base bone;
        // "LeftEyelidBase" gives 0 and "eye_l" (normalized to "eyel") gives 4.
        String n = normalized(name).replaceFirst("^ysmglow", "");
        if(n.matches("(left|right)eyelidbase")) {
            return 0;
        }
        if(n.matches("(left|right)(eyewhite|sclera)[0-9]*")) {
            return 1;
        }
        if(n.matches("(left|right)eyelid")) {
            return 2;
        }
        if(n.matches("(left|right)eyelid(base)?[0-9]+")) {
            return 3;
        }
        if(n.matches("(left|right|l|r)(eye|eyelid|eyewhite|sclera)|(eye|eyelid|eyewhite|sclera)(left|right|l|r)")) {
            return 4;
        }
        return 100;
    }

    public static TearProfile gecko(AnimatedGeoModel model) {
        return geckoGeometry(model).tears();
    }

    public static Geometry geckoGeometry(AnimatedGeoModel model) {
        if(CACHE.size() > 128) {
            CACHE.clear();
        }
        // Keyed by the model's geoModel(), so animated models that share it reuse one result.
        return CACHE.computeIfAbsent(model.geoModel(), ignored -> {
            Map<String, Bone> bones = new LinkedHashMap<>();
            for(AnimatedGeoBone b : model.bones().values()) {
                GeoBone g = b.geoBone();
                List<List<Vector3f>> cubes = new ArrayList<>();
                GeoMesh mesh = g.cubes();
                // Other bones are still stored with an empty cube list, so inspectGeometry can
                // walk parent links through them.
                if(relevant(g.name())) {
                    for(int i = 0; i < mesh.getCubeCount(); i++) {
                        List<Vector3f> corners = new ArrayList<>();
                        // Bits 0, 1 and 2 of k add dx, dy and dz, so corner 0 is the cube origin
                        // and corner 7 the opposite corner; FACES relies on this numbering.
                        for(int k = 0; k < 8; k++) {
                            Vector3f p = new Vector3f(mesh.position(i));
                            if((k & 1) != 0) {
                                p.add(mesh.dx(i));
                            }
                            if((k & 2) != 0) {
                                p.add(mesh.dy(i));
                            }
                            if((k & 4) != 0) {
                                p.add(mesh.dz(i));
                            }
                            corners.add(p.mul(16F));
                        }
                        cubes.add(corners);
                    }
                }
                bones.put(g.name(), new Bone(g.name(), g.parent() == null ? "" : g.parent().name(),
                        new Vector3f(g.pivot()), new Vector3f(g.rotation()), cubes));
            }
            List<AnimatedGeoBone> chain = headChain(model);
            // Chains run from the root down, so the last bone is the head itself.
            String head = chain.isEmpty() ? "" : chain.get(chain.size() - 1).getName();
            return inspectGeometry("geometry", "tlm", head, bones);
        });
    }

    public static List<AnimatedGeoBone> headChain(AnimatedGeoModel model) {
        // Head bones the model already knows take precedence over the name search.
        if(!model.headBones().isEmpty()) {
            return model.headBones();
        }
        if(CHAINS.size() > 128) {
            CHAINS.clear();
        }
        return CHAINS.computeIfAbsent(model, TearProfile::findHeadChain);
    }

    private static List<AnimatedGeoBone> findHeadChain(AnimatedGeoModel model) {
        List<AnimatedGeoBone> candidates = model.bones().values().stream()
                .filter(b -> normalized(b.getName()).equals("head")).toList();
        // No bone normalized to "head", or more than one, gives no chain.
        if(candidates.size() != 1) {
            return List.of();
        }
        LinkedList<AnimatedGeoBone> chain = new LinkedList<>();
        // Walks from the head up to the root; addFirst leaves the root first, and any bone missing
        // from the animated map drops the whole chain.
        for(GeoBone bone = candidates.get(0).geoBone(); bone != null; bone = bone.parent()) {
            AnimatedGeoBone animated = model.bones().get(bone.name());
            if(animated == null) {
                return List.of();
            }
            chain.addFirst(animated);
        }
        return List.copyOf(chain);
    }

    public TearProfile forBackend(String backend, float scale) {
        return new TearProfile(id, backend, head,
                left.stream().map(p -> new Vector3f(p).mul(scale)).toList(),
                right.stream().map(p -> new Vector3f(p).mul(scale)).toList(), width * scale);
    }

    private record Shape(String name, List<Vector3f> corners, Vector3f min, Vector3f max) {

        float area() {
            // Area in the x/y plane only, which eye() uses to favour the largest eye.
            return (max.x - min.x) * (max.y - min.y);
        }

        float volume() {
            return area() * (max.z - min.z);
        }
    }

    public static TearProfile fromGeometry(String id, String backend, String head, Map<String, Bone> bones) {
        return inspectGeometry(id, backend, head, bones).tears();
    }

    public static Geometry inspectGeometry(String id, String backend, String head, Map<String, Bone> bones) {
        Bone h = bones.get(head);
        if(h == null) {
            return EMPTY;
        }
        List<Shape> skin = new ArrayList<>();
        List<Shape> eyes = new ArrayList<>();
        for(Bone b : bones.values()) {
            if(b.cubes.isEmpty()) {
                continue;
            }
            LinkedList<Bone> chain = new LinkedList<>();
            Bone current = b;
            Set<String> seen = new HashSet<>();
            // Walks from the bone up to the head; seen stops a parent loop, and the head itself is
            // left out of the chain.
            while(current != null && !current.name.equals(head) && seen.add(current.name)) {
                chain.addFirst(current);
                current = bones.get(current.parent);
            }
            // Skips bones outside the head's subtree, bones caught in a loop, and anything under a
            // bone named "fox".
            if(current == null || !current.name.equals(head)
                    || chain.stream().anyMatch(n -> normalized(n.name).equals("fox"))) {
                continue;
            }
            // Transform cube corners into the head bone's space
            Matrix4f matrix = new Matrix4f().translate(-h.pivot.x, -h.pivot.y, -h.pivot.z);
            // Each bone from the one nearest the head downward rotates about its own pivot; the
            // head's own rotation is not applied, only its pivot is removed.
            for(Bone node : chain) {
                matrix.translate(node.pivot).rotateZYX(node.rotation.z, node.rotation.y, node.rotation.x)
                        .translate(-node.pivot.x, -node.pivot.y, -node.pivot.z);
            }
            for(List<Vector3f> cube : b.cubes) {
                // Cubes without exactly eight corners cannot form a box and are ignored.
                if(cube.size() != 8) {
                    continue;
                }
                List<Vector3f> corners = new ArrayList<>();
                Vector3f min = new Vector3f(Float.POSITIVE_INFINITY), max = new Vector3f(Float.NEGATIVE_INFINITY);
                for(Vector3f p : cube) {
                    Vector3f q = matrix.transformPosition(new Vector3f(p));
                    corners.add(q);
                    min.min(q);
                    max.max(q);
                }
                Shape shape = new Shape(b.name, corners, min, max);
                // Eye bones never count as skin, even though relevant() also accepts them.
                if(eyePriority(b.name) < 100) {
                    eyes.add(shape);
                }else if(relevant(b.name)) {
                    skin.add(shape);
                }
            }
        }
        // The face is the skin box thicker than 1 on every axis; boxes of the head bone itself
        // win, then the largest volume.
        Shape face = skin.stream().filter(s -> s.max.x - s.min.x > 1 && s.max.y - s.min.y > 1
                        && s.max.z - s.min.z > 1)
                .max(Comparator.<Shape>comparingInt(s -> s.name.equals(head) ? 1 : 0)
                        .thenComparingDouble(Shape::volume)
                ).orElse(null);
        if(face == null) {
            return EMPTY;
        }
        float size = face.max.x - face.min.x, center = (face.min.x + face.max.x) / 2F;
        Shape left = eye(eyes, face, center, true), right = eye(eyes, face, center, false);
        boolean paired = left != null && right != null;
        float faceHeight = face.max.y - face.min.y;
        // With both eyes found, the anchor sits between the eye centres; otherwise it uses the
        // face centre.
        float cx = paired ? (left.min.x + left.max.x + right.min.x + right.max.x) / 4F : center;
        float cy = paired ? (left.min.y + left.max.y + right.min.y + right.max.y) / 4F
                : (face.min.y + face.max.y) / 2F;
        // cy is clamped into the face's height so the surface lookup stays on the face box.
        float z = front(skin, cx, Math.max(face.min.y, Math.min(face.max.y, cy)));
        // The anchor needs a surface hit and a width-to-height ratio between 0.35 and 2.8; an 8 by
        // 8 face gives 1 and passes.
        Face anchor = Float.isFinite(z) && size / faceHeight > .35F && size / faceHeight < 2.8F
                ? new Face(id, backend, head, cx, cy, z, size, faceHeight, paired) : null;
        if(!paired) {
            return new Geometry(null, anchor);
        }
        // For example, a face 7 wide gives 1, and eyes 1 and 2 wide give 0.65, so the width is
        // 0.65.
        float width = Math.min(size / 7F, Math.min(left.max.x - left.min.x, right.max.x - right.min.x) * .65F);
        List<Vector3f> a = path(left, face, skin, center, width, true),
                b = path(right, face, skin, center, width, false);
        return a == null || b == null ? new Geometry(null, anchor)
                : new Geometry(new TearProfile(id + ":" + left.name + "/" + right.name, backend, head, a, b, width), anchor);
    }

    private static Shape eye(List<Shape> eyes, Shape face, float center, boolean negative) {
        float size = face.max.x - face.min.x;
        // Keeps boxes on the given side of the centre, at least 6% of the face width on both axes,
        // with an aspect ratio between 0.3 and 3, inside the face height, and with their front
        // near the face front; the best eye rank wins, then the largest area, then the name.
        return eyes.stream().filter(s -> {
            float x = (s.min.x + s.max.x) / 2F, w = s.max.x - s.min.x, h = s.max.y - s.min.y;
            return (negative ? x < center : x > center) && w > size * .06F && h > size * .06F
                    && w / h > .3F && w / h < 3F && s.min.y > face.min.y && s.max.y < face.max.y + size * .1F
                    && Math.abs(s.min.z - face.min.z) < size * .18F;
        }).sorted(Comparator.<Shape>comparingInt(s -> eyePriority(s.name))
                .thenComparing(Comparator.comparingDouble(Shape::area).reversed())
                .thenComparing(s -> s.name)
        ).findFirst().orElse(null);
    }

    private static List<Vector3f> path(Shape eye, Shape face, List<Shape> skin, float center, float width,
                                       boolean negative) {
        // scale is a seventh of the face width, so every offset grows with the face.
        float scale = (face.max.x - face.min.x) / 7F, margin = .025F * scale;
        float x = negative ? eye.min.x + margin : eye.max.x - margin;
        // Clamps x so a tear of this width stays inside the face's sides.
        x = Math.max(face.min.x + width * .55F, Math.min(face.max.x - width * .55F, x));
        float top = eye.min.y + .02F * scale, bottom = face.min.y;
        // A gap under the eye shorter than 0.15 scale gives no tear.
        if(top - bottom < .15F * scale) {
            return null;
        }
        List<Vector3f> points = new ArrayList<>();
        // Five heights from just above the eye's lower edge down to the face bottom; the fourth
        // sits 40% of the way up.
        float[] ys = {top, eye.min.y - .02F * scale, eye.min.y - .12F * scale,
                bottom + (top - bottom) * .4F, bottom};
        for(int i = 0; i < ys.length; i++) {
            // Each y is clamped to at most the previous point and at least bottom, so the path
            // never climbs.
            float y = Math.max(bottom, Math.min(i == 0 ? top : points.get(i - 1).y, ys[i]));
            // x drifts toward the face centre, reaching 5% of the distance at the last point.
            float px = x + (center - x) * (.05F * i / (ys.length - 1)), z = front(skin, px, y);
            if(!Float.isFinite(z)) {
                return null;
            }
            // The first two points sit at least as far forward as the eye, so the tear starts in
            // front of it.
            if(i < 2) {
                z = Math.min(z, eye.min.z);
            }
            // Shifted a little toward smaller z, the side front() treats as the front, so the tear
            // sits just above the skin.
            points.add(new Vector3f(px, y, z - .015F * scale));
        }
        return List.copyOf(points);
    }

    /**
     * Six quads of a cube in the corner numbering set when the cubes are built.
     */
    private static final int[][] FACES = {
            {0, 1, 3, 2}, {4, 5, 7, 6}, {0, 1, 5, 4}, {2, 3, 7, 6}, {0, 2, 6, 4}, {1, 3, 7, 5}
    };

    // Smallest z of any skin face at (x, y), found by barycentric interpolation over face triangles
    private static float front(List<Shape> skin, float x, float y) {
        // POSITIVE_INFINITY remains when no face covers (x, y); callers test it with
        // Float.isFinite.
        float result = Float.POSITIVE_INFINITY;
        for(Shape s : skin) {
            for(int[] f : FACES) {
                // Each quad is split into the triangles (0,1,2) and (0,2,3).
                for(int k = 1; k < 3; k++) {
                    Vector3f a = s.corners.get(f[0]), b = s.corners.get(f[k]), c = s.corners.get(f[k + 1]);
                    float det = (b.y - c.y) * (a.x - c.x) + (c.x - b.x) * (a.y - c.y);
                    // Triangles seen edge-on in x/y have almost no determinant and are skipped.
                    if(Math.abs(det) < 1e-7F) {
                        continue;
                    }
                    float u = ((b.y - c.y) * (x - c.x) + (c.x - b.x) * (y - c.y)) / det;
                    float v = ((c.y - a.y) * (x - c.x) + (a.x - c.x) * (y - c.y)) / det;
                    float w = 1 - u - v;
                    // The small negative tolerance lets points on an edge count as inside.
                    if(u >= -1e-4F && v >= -1e-4F && w >= -1e-4F) {
                        result = Math.min(result, u * a.z + v * b.z + w * c.z);
                    }
                }
            }
        }
        return result;
    }
}
