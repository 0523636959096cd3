/*
 * Fits cube geometry onto the live bones of a Yes Steve Model maid so that GroomingGeometry can
 * use it while rendering. apply resolves the reflective accessors once and reads the live bone
 * pivots. It then picks a profile in order: the model's own main.json, the bundled profile with
 * the same id, then every bundled profile, each checked and rescaled by fit. The result, including
 * a miss, is cached per model object, and each fitted bone is wrapped in a GroomingGeometry.Bone
 * adapter that reads and writes the live bone through reflection. Any failure sets a flag that
 * disables apply until clear resets it along with the profiles and the cache.
 */
package com.github.QuadaNo.moreanimation.groom;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.processor.ILocationBone;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.animated.AnimatedGeoBone;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.animated.AnimatedGeoModel;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.raw.pojo.Converter;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.raw.tree.RawGeometryTree;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.render.GeoBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;

import org.joml.Vector3f;

public final class GroomingYsm {
    /**
     * Reflective accessors copied from YsmInteractionAccess by init. entity doubles as the marker
     * that init has already run.
     */
    private static Method entity, model, bones, name, locate, hidden, childrenHidden, bind;
    /**
     * Per-bone getters and setters for nine float values. apply and snapshot move all nine, while
     * rotation only writes indices 0 to 2.
     */
    private static final Method[] SET = new Method[9], GET = new Method[9];
    /**
     * Bundled profiles keyed by their "source" string, each mapping bone name to Shape. The field
     * is null until load runs and again after clear.
     */
    private static Map<String, Map<String, Shape>> profiles;
    /**
     * Resetting all three forces the next apply to reload the JSON, refit every model and retry
     * after an earlier failure.
     */
    public static void clear() { profiles = null; CACHE.clear(); failed = false; }

    /**
     * 骨骼几何：每个立方体用 8 个角点表示，附带父骨骼名与枢轴。
     */
    public record Shape(String name, String parent, Vector3f pivot, List<Vector3f[]> cubes) {}

    /**
     * Expects a JSON array of at least three numbers and takes the first three as x, y and z.
     */
    private static Vector3f vector(JsonElement e) {
        JsonArray a = e.getAsJsonArray();
        return new Vector3f(a.get(0).getAsFloat(), a.get(1).getAsFloat(), a.get(2).getAsFloat());
    }

    /**
     * Runs its body once. After the first success, entity is non-null and later calls return at
     * once.
     */
    private static void init() throws Exception {
        if (entity != null) return;
        com.github.QuadaNo.moreanimation.compat.ysm.YsmInteractionAccess.initialize();
        entity = com.github.QuadaNo.moreanimation.compat.ysm.YsmInteractionAccess.entity;
        model = com.github.QuadaNo.moreanimation.compat.ysm.YsmInteractionAccess.model;
        bones = com.github.QuadaNo.moreanimation.compat.ysm.YsmInteractionAccess.bones;
        name = com.github.QuadaNo.moreanimation.compat.ysm.YsmInteractionAccess.name;
        hidden = com.github.QuadaNo.moreanimation.compat.ysm.YsmInteractionAccess.hidden;
        childrenHidden = com.github.QuadaNo.moreanimation.compat.ysm.YsmInteractionAccess.childrenHidden;
        locate = com.github.QuadaNo.moreanimation.compat.ysm.YsmInteractionAccess.location;
        bind = com.github.QuadaNo.moreanimation.compat.ysm.YsmInteractionAccess.bind;
        System.arraycopy(com.github.QuadaNo.moreanimation.compat.ysm.YsmInteractionAccess.GET, 0, GET, 0, 9);
        System.arraycopy(com.github.QuadaNo.moreanimation.compat.ysm.YsmInteractionAccess.SET, 0, SET, 0, 9);
    }

    /**
     * Parses grooming_profiles.json from the client resources into profiles, once until clear. A
     * later entry with the same "source", or a later bone with the same name, replaces the earlier
     * one. A cube listing more than eight corners throws ArrayIndexOutOfBoundsException.
     */
    private static void load() throws Exception {
        if (profiles != null) return;
        profiles = new HashMap<>();
        try (BufferedReader reader = class_310.method_1551().method_1478()
                .openAsReader(class_2960.method_60655("moreanimation", "grooming_profiles.json"))) {
            for (JsonElement element : JsonParser.parseReader(reader).getAsJsonArray()) {
                JsonObject root = element.getAsJsonObject();
                Map<String, Shape> shapes = new TreeMap<>();
                for (JsonElement boneElement : root.getAsJsonArray("bones")) {
                    JsonObject bone = boneElement.getAsJsonObject();
                    List<Vector3f[]> cubes = new ArrayList<>();
                    for (JsonElement cubeElement : bone.getAsJsonArray("cubes")) {
                        Vector3f[] corners = new Vector3f[8];
                        int i = 0;
                        for (JsonElement corner : cubeElement.getAsJsonArray()) corners[i++] = vector(corner);
                        cubes.add(corners);
                    }
                    String itemName = bone.get("name").getAsString();
                    shapes.put(itemName, new Shape(itemName, bone.get("parent").getAsString(), vector(bone.get("pivot")), List.copyOf(cubes)));
                }
                profiles.put(root.get("source").getAsString(), Map.copyOf(shapes));
            }
        }
    }

    /**
     * Copies the live bone's current pivot into a fresh vector, so later math does not touch the
     * bone.
     */
    private static Vector3f pivot(ILocationBone bone) {
        return new Vector3f(bone.getPivotX(), bone.getPivotY(), bone.getPivotZ());
    }

    /**
     * 把剖面几何对齐到当前 YSM 模型：以 Head 骨骼（没有则取第一个骨骼）的枢轴为锚点；
     * 若有距锚点超过 2 且模型中存在的支点，按两者距离之比算等比缩放，否则缩放为 1。
     * 缩放须在 0.1~10 之间，且每个骨骼支点偏差不超过 0.035*max(1, scale)，否则返回 null。
     */
    private static Map<String, Shape> fit(Map<String, Shape> profile, Map<String, ILocationBone> pivots) {
        // A null or empty profile, such as a missing bundled id, simply means no match.
        if (profile == null || profile.isEmpty()) return null;
        // When there is no Head bone, the anchor is whichever bone the map yields first. For
        // TreeMap input that is the alphabetically first name.
        Shape origin = profile.values().stream().filter(item -> item.name.equalsIgnoreCase("Head")).findFirst()
                .orElse(profile.values().iterator().next());
        if (!pivots.containsKey(origin.name)) return null;
        Vector3f originTarget = pivot(pivots.get(origin.name));
        float scale = 1.0f;
        // Only a bone more than 2 units from the anchor is used, so a tiny distance cannot blow up
        // the ratio. Example: profile distance 4 and live distance 6 give a scale of 1.5.
        Shape far = profile.values().stream().filter(item -> item.pivot.distance(origin.pivot) > 2.0f && pivots.containsKey(item.name))
                .findFirst().orElse(null);
        if (far != null) scale = pivot(pivots.get(far.name)).distance(originTarget) / far.pivot.distance(origin.pivot);
        // A scale of NaN or infinity also rejects the profile.
        if (!Float.isFinite(scale) || scale < 0.1f || scale > 10) return null;
        for (Shape item : profile.values()) {
            ILocationBone bone = pivots.get(item.name);
            // Every profile bone must exist in the live model, and its predicted pivot must land
            // within tolerance. With a scale of 1.5, the tolerance is 0.0525. For scales at or
            // below 1, it stays 0.035.
            if (bone == null || new Vector3f(item.pivot).sub(origin.pivot).mul(scale).add(originTarget).distance(pivot(bone)) > 0.035f * Math.max(1, scale)) return null;
        }
        Map<String, Shape> fit = new TreeMap<>();
        for (Shape item : profile.values()) {
            List<Vector3f[]> cubes = new ArrayList<>();
            for (Vector3f[] corners : item.cubes) {
                Vector3f[] copy = new Vector3f[8];
                for (int i = 0; i < 8; i++)
                    copy[i] = new Vector3f(corners[i]).mul(16).sub(origin.pivot).mul(scale).add(originTarget).div(16);
                cubes.add(copy);
            }
            // The fitted shape takes the live pivot, which the check above guarantees is present.
            fit.put(item.name, new Shape(item.name, item.parent, pivot(pivots.get(item.name)), List.copyOf(cubes)));
        }
        return Map.copyOf(fit);
    }

    /**
     * owner is the identity of the model's first bone. It lets a cached fit be reused only while
     * the same bone objects are in place.
     */
    private record Cached(Object owner, String id, Map<String, Shape> shapes) {}
    /**
     * Weak keys drop entries once a model object is no longer referenced elsewhere.
     */
    private static final Map<Object, Cached> CACHE = new WeakHashMap<>();

    public static void restore(Object modelObject) {
        GroomingGeometry.restore(modelObject);
    }

    /**
     * 查找剖面的顺序：本机可读的模型几何 → 同 id 的随附剖面 → 逐个尝试全部随附剖面，取第一个能对齐的。
     */
    public static java.util.Map<String, Shape> blanketGeometry(String ysmId, java.util.Map<String, ILocationBone> poses) throws Exception {
        load();
        java.util.Map<String, Shape> hit = readable(ysmId, poses);
        if (hit == null) hit = fit(profiles.get(ysmId), poses);
        if (hit == null) for (java.util.Map<String, Shape> source : profiles.values()) if ((hit = fit(source, poses)) != null) break;
        return hit;
    }

    /**
     * Per-render entry point for a YSM model object and its matrix stack. It returns early without
     * error for non-maid entities, maids not in a grooming session, and a missing model.
     */
    public static void apply(Object modelObject, class_4587 stack) {
        if (failed) return;
        try {
            init();
            if (!(entity.invoke(modelObject) instanceof EntityMaid maid)) return;
            if (!GroomingSession.controls(maid)) return;
            // Undoes any pose left from the previous frame before new live pivots are read.
            restore(modelObject);
            load();
            Object model = GroomingYsm.model.invoke(modelObject);
            if (model == null) return;
            Map<String, Object> actual = new HashMap<>();
            // Live bones are re-keyed by their own names. A duplicate name keeps the last bone.
            for (Object bone : ((Map<?, ?>) bones.invoke(model)).values()) actual.put((String) name.invoke(bone), bone);
            Map<String, ILocationBone> pivots = new TreeMap<>();
            for (var e : actual.entrySet()) pivots.put(e.getKey(), (ILocationBone) locate.invoke(e.getValue()));
            // A model with no bones uses the model itself as owner.
            Object owner = actual.values().stream().findFirst().orElse(model);
            Cached cached = CACHE.get(model);
            Map<String, Shape> profile;
            if (cached != null && cached.owner == owner && cached.id.equals(maid.getYsmModelId())) profile = cached.shapes; else {
                profile = readable(maid.getYsmModelId(), pivots);
                if (profile == null) profile = fit(profiles.get(maid.getYsmModelId()), pivots);
                if (profile == null) for (Map<String, Shape> other : profiles.values()) if ((profile = fit(other, pivots)) != null) break;
                // A null result is cached too, so an unsupported model is not refit every frame
                // until the bone set or model id changes.
                CACHE.put(model, new Cached(owner, maid.getYsmModelId(), profile));
            }
            if (profile == null) { GroomingClient.unsupported(maid); return; }
            Map<String, GroomingGeometry.Bone> bones = new TreeMap<>();
            for (Shape item : profile.values()) {
                Object bone = actual.get(item.name);
                // The cached shapes are rechecked against this frame's bones. A missing bone, or a
                // pivot drifted more than 0.04, marks the maid unsupported instead of applying
                // stale geometry.
                if (bone == null) { GroomingClient.unsupported(maid); return; }
                ILocationBone locator = (ILocationBone) locate.invoke(bone);
                if (item.pivot.distance(new Vector3f(locator.getPivotX(), locator.getPivotY(), locator.getPivotZ())) > 0.04)
                { GroomingClient.unsupported(maid); return; }
                // Visibility is captured once, when the adapter is built. pose, by contrast, reads
                // the live bone on each call.
                final boolean visible = !(boolean) hidden.invoke(bone), children = !(boolean) childrenHidden.invoke(bone);
                bones.put(item.name, new GroomingGeometry.Bone() {
                    public String name() { return item.name; }
                    public String parent() { return item.parent; }
                    public ILocationBone pose() { try { return (ILocationBone) locate.invoke(bone); } catch (ReflectiveOperationException ex) { throw new IllegalStateException(ex); } }
                    public List<Vector3f[]> cubes() { return item.cubes; }
                    public boolean visible() { return visible; }
                    public boolean childrenVisible() { return children; }
                    public void rotation(Vector3f rotation) { try { for (int i = 0; i < 3; i++) SET[i].invoke(bone, rotation.get(i)); } catch (ReflectiveOperationException ex) { throw new IllegalStateException(ex); } }
                    // Returns a copy, so a caller changing it leaves the bone's bind vector
                    // untouched.
                    public Vector3f bind() { try { return new Vector3f((Vector3f) GroomingYsm.bind.invoke(bone)); } catch (ReflectiveOperationException ex) { throw new IllegalStateException(ex); } }
                    public float[] snapshot() { try { float[] value = new float[9]; for (int i = 0; i < 9; i++) value[i] = (float) GET[i].invoke(bone); return value; } catch (ReflectiveOperationException ex) { throw new IllegalStateException(ex); } }
                    public void apply(float[] pose) { try { for (int i = 0; i < 9; i++) SET[i].invoke(bone, pose[i]); } catch (ReflectiveOperationException ex) { throw new IllegalStateException(ex); } }
                });
            }
            GroomingGeometry.apply(maid, modelObject, bones, stack);
        } catch (Exception | LinkageError ex) {
            restore(modelObject);
            failed = true;
            org.apache.logging.log4j.LogManager.getLogger().warn("梳理模型适配失败，未停用原有动画桥", ex);
        }
    }

    /** 从本机 config/yes_steve_model 的 custom、builtin 目录或资源包读取模型几何并对齐；读不到返回 null。 */
    private static Map<String, Shape> readable(String ysmId, Map<String, ILocationBone> pivots) {
        class_310 minecraft = class_310.method_1551();
        for (String kind : List.of("custom", "builtin")) {
            Path root = minecraft.field_1697.toPath().resolve("config/yes_steve_model").resolve(kind).toAbsolutePath().normalize();
            Path file = root.resolve(ysmId).resolve("models/main.json").normalize();
            // The id is resolved and normalized under the root. Any id that leaves the root, such
            // as one containing "..", is skipped.
            if (!file.startsWith(root) || !Files.isRegularFile(file)) continue;
            try {
                // Files over 16 MiB are not parsed.
                if (Files.size(file) > 16L * 1024 * 1024) continue;
                try (var input = Files.newInputStream(file)) {
                    Map<String, Shape> shapes = read(input, pivots);
                    if (shapes != null) return shapes;
                }
            } catch (Exception ex) {
                // 读取失败时继续尝试下一个来源。
            }
        }
        try {
            class_2960 location = class_2960.method_12829("yes_steve_model:builtin/" + ysmId + "/models/main.json");
            // A null location means the id cannot form a valid resource location.
            if (location == null) return null;
            var resource = minecraft.method_1478().method_14486(location);
            if (resource.isEmpty()) return null;
            try (var input = resource.get().method_14482()) { return read(input, pivots); }
        } catch (Exception ex) { return null; }
    }

    /**
     * Parses the stream with the GeckoLib geometry pipeline into shapes, then runs fit. The result
     * is null when the geometry does not match the live pivots.
     */
    private static Map<String, Shape> read(java.io.InputStream input, Map<String, ILocationBone> pivots) throws Exception {
        AnimatedGeoModel model = new AnimatedGeoModel(GeoBuilder.getGeoBuilder().constructGeoModel(RawGeometryTree.parseHierarchy(Converter.fromInputStream(input))));
        Map<String, Shape> shapes = new TreeMap<>();
        for (AnimatedGeoBone bone : model.bones().values()) {
            var mesh = bone.geoBone().cubes();
            List<Vector3f[]> cubes = new ArrayList<>();
            for (int i = 0; i < mesh.getCubeCount(); i++) {
                Vector3f[] corners = new Vector3f[8];
                for (int c = 0; c < 8; c++) {
                    corners[c] = new Vector3f(mesh.position(i));
                    // Bits 0, 1 and 2 of the corner index choose whether dx, dy and dz are added.
                    // Example: index 5, binary 101, gives position plus dx plus dz.
                    if ((c & 1) != 0) corners[c].add(mesh.dx(i));
                    if ((c & 2) != 0) corners[c].add(mesh.dy(i));
                    if ((c & 4) != 0) corners[c].add(mesh.dz(i));
                }
                cubes.add(corners);
            }
            // A root bone gets an empty string as its parent name.
            shapes.put(bone.getName(), new Shape(bone.getName(), bone.geoBone().parent() == null ? "" : bone.geoBone().parent().name(), pivot(bone), List.copyOf(cubes)));
        }
        return fit(shapes, pivots);
    }
    /**
     * Set by any failure in apply. While it is true, apply returns at once.
     */
    private static boolean failed;

}
