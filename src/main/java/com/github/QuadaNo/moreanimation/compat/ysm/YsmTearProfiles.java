/*
 * Derives tear and face geometry for a runtime model by comparing its bone pivots with reference
 * data. The bundled tear_profile.json is parsed once; its entries are fitted by scaling pivot
 * offsets measured from Head and are scored against each other. The model's own main.json,
 * searched in the config folders and then in resources, overrides either half when it matches.
 * Results are cached per runtime, keyed by revision identity and modelId; clear() drops both the
 * cache and the parsed entries.
 */
package com.github.QuadaNo.moreanimation.compat.ysm;

import com.github.QuadaNo.moreanimation.client.tears.TearProfile;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.processor.ILocationBone;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.animated.AnimatedGeoBone;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.animated.AnimatedGeoModel;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.raw.pojo.Converter;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.raw.tree.RawGeometryTree;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.render.GeoBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_2960;
import net.minecraft.class_310;

import org.apache.logging.log4j.LogManager;
import org.joml.Vector3f;

public final class YsmTearProfiles {
    /**
     * source is the model id the entry describes; a match on it earns a large score bonus.
     */
    private record Entry(String source, Map<String, TearProfile.Bone> bones, TearProfile.Geometry geometry) {
    }

    private record Cached(Object revision, String modelId, TearProfile.Geometry geometry) {
    }

    private static final Map<Object, Cached> CACHE = new WeakHashMap<>();
    /**
     * null means not loaded yet. After the first load, even a failed one, this holds a list,
     * possibly empty, until clear.
     */
    private static List<Entry> entries;

    public static void clear() {
        entries = null;
        CACHE.clear();
    }

    /**
     * Reads x, y and z from the first three numbers of a JSON array.
     */
    private static Vector3f vector(JsonElement e) {
        var o = e.getAsJsonArray();
        return new Vector3f(o.get(0).getAsFloat(), o.get(1).getAsFloat(), o.get(2).getAsFloat());
    }

    private static List<Entry> entries() {
        if (entries != null) {
            return entries;
        }
        var loaded = new ArrayList<Entry>();
        // Entries parsed before an exception are kept, because loaded is copied after the catch.
        try (var reader = class_310.method_1551().method_1478()
                .openAsReader(class_2960.method_60655("moreanimation", "tear_profile.json"))) {
            for (var element : JsonParser.parseReader(reader).getAsJsonArray()) {
                var entry = element.getAsJsonObject();
                var bones = new LinkedHashMap<String, TearProfile.Bone>();
                for (var b : entry.getAsJsonArray("bones")) {
                    var o = b.getAsJsonObject();
                    var cubes = new ArrayList<List<Vector3f>>();
                    for (var cube : o.getAsJsonArray("cubes")) {
                        var corners = new ArrayList<Vector3f>();
                        for (var corner : cube.getAsJsonArray()) {
                            corners.add(vector(corner));
                        }
                        cubes.add(List.copyOf(corners));
                    }
                    var name = o.get("name").getAsString();
                    bones.put(name, new TearProfile.Bone(name, o.get("parent").getAsString(),
                            vector(o.get("pivot")), vector(o.get("rotation")), List.copyOf(cubes)));
                }
                var source = entry.get("source").getAsString();
                // Entries that give neither face nor tears are dropped.
                var geometry = TearProfile.inspectGeometry(source, "ysm", "Head", bones);
                if (geometry.face() != null || geometry.tears() != null) {
                    loaded.add(new Entry(source, Collections.unmodifiableMap(bones), geometry));
                }
            }
        } catch (Exception e) {
            LogManager.getLogger().warn("流泪脸部几何资料无法读取", e);
        }
        // This is set even after a failure, so a broken file is not read again on every call
        // before clear.
        entries = List.copyOf(loaded);
        return entries;
    }

    public static TearProfile match(Object runtime, Object revision, String modelId, Map<String, ? extends ILocationBone> actual) {
        // Returns only the tears half and goes through the same cache.
        return geometry(runtime, revision, modelId, actual).tears();
    }

    public static TearProfile.Geometry geometry(Object runtime, Object revision, String modelId, Map<String, ? extends ILocationBone> actual) {
        var cached = CACHE.get(runtime);
        // A cache hit needs the same revision object, compared by identity, and an equal modelId.
        if (cached != null && cached.revision == revision && cached.modelId.equals(modelId)) {
            return cached.geometry;
        }
        var head = actual.get("Head");
        TearProfile bestTears = null;
        TearProfile.Face bestFace = null;
        var bestScore = -1;
        var bestFaceScore = -1;
        if (head != null) {
            for (var entry : entries()) {
                var original = entry.bones.get("Head").pivot();
                var ready = true;
                var scale = 1.0F;
                // Scale is the actual head-to-bone distance divided by the profile's distance, for
                // the first relevant non-Head bone that sits more than 0.1 from the profile Head
                // and also exists in the model. For example, a profile distance of 2 and an actual
                // distance of 3 give 1.5. With no such bone, the scale stays 1.
                var eye = entry.bones.values().stream()
                        .filter(bone -> TearProfile.relevant(bone.name()) && !bone.name().equals("Head")
                                && bone.pivot().distance(original) > 0.1F && actual.containsKey(bone.name()))
                        .findFirst().orElse(null);
                if (eye != null) {
                    var bone = actual.get(eye.name());
                    scale = new Vector3f(bone.getPivotX() - head.getPivotX(), bone.getPivotY() - head.getPivotY(),
                            bone.getPivotZ() - head.getPivotZ()).length() / eye.pivot().distance(original);
                }
                // The profile distance is above 0.1, so the division cannot be by zero. Non-finite
                // scales, or scales outside 0.1 to 10, skip the entry.
                if (!Float.isFinite(scale) || scale < 0.1F || scale > 10.0F) {
                    continue;
                }
                // Every bone of the entry, not only the relevant ones, must exist in the model.
                // Its offset from Head must also be within 0.025 × max(1, scale) of the scaled
                // profile offset; at scale 2 that allows 0.05.
                for (var bone : entry.bones.values()) {
                    var actualBone = actual.get(bone.name());
                    if (actualBone == null || new Vector3f(actualBone.getPivotX() - head.getPivotX(),
                            actualBone.getPivotY() - head.getPivotY(), actualBone.getPivotZ() - head.getPivotZ())
                            .distance(new Vector3f(bone.pivot()).sub(original).mul(scale))
                            > 0.025F * Math.max(1.0F, scale)) {
                        ready = false;
                        break;
                    }
                }
                // Larger entries score higher, and an entry whose source equals modelId gets 10000
                // more, so it beats any match by size. Because the test is strictly greater, ties
                // keep the earlier entry.
                var score = entry.bones.size() + (entry.source.equals(modelId) ? 10000 : 0);
                // Tears and face are chosen separately, so they may come from different entries.
                if (ready && entry.geometry.tears() != null && score > bestScore) {
                    bestTears = entry.geometry.tears().forBackend("ysm", scale);
                    bestScore = score;
                }
                if (ready && entry.geometry.face() != null && score > bestFaceScore) {
                    bestFace = entry.geometry.face().scaled("ysm", scale);
                    bestFaceScore = score;
                }
            }
        }
        // Runs even when the model has no Head. Whatever this finds replaces the profile match
        // half by half.
        var local = modelFileGeometry(modelId, actual);
        if (local != null) {
            if (local.tears() != null) {
                bestTears = local.tears();
            }
            if (local.face() != null) {
                bestFace = local.face();
            }
        }
        var result = new TearProfile.Geometry(bestTears, bestFace);
        // Past 128 entries, the whole cache is cleared.
        if (CACHE.size() > 128) {
            CACHE.clear();
        }
        CACHE.put(runtime, new Cached(revision, modelId, result));
        return result;
    }

    private static TearProfile.Geometry modelFileGeometry(String modelId, Map<String, ? extends ILocationBone> actual) {
        var mc = class_310.method_1551();
        TearProfile.Face firstFace = null;
        // custom is searched before builtin. The first file with tears wins; the face comes from
        // the first file that matched at all.
        for (var category : List.of("custom", "builtin")) {
            var root = mc.field_1697.toPath().resolve("config/yes_steve_model").resolve(category)
                    .toAbsolutePath().normalize();
            var path = root.resolve(modelId).resolve("models/main.json").normalize();
            // Paths that leave the root after normalization are rejected, for example a modelId
            // containing "..".
            if (!path.startsWith(root) || !Files.isRegularFile(path)) {
                continue;
            }
            try {
                // Files larger than 16 MiB are skipped.
                if (Files.size(path) > 16L * 1024 * 1024) {
                    continue;
                }
                try (var input = Files.newInputStream(path)) {
                    var result = read(input, actual);
                    if (result == null) {
                        continue;
                    }
                    if (firstFace == null) {
                        firstFace = result.face();
                    }
                    if (result.tears() == null) {
                        continue;
                    }
                    return new TearProfile.Geometry(result.tears(), firstFace);
                }
            } catch (Exception ignored) {
            }
        }
        try {
            // As a fallback, the same model is looked up as a resource; an invalid location gives
            // null and this step is skipped.
            var location = class_2960.method_12829("yes_steve_model:builtin/" + modelId + "/models/main.json");
            if (location != null) {
                var resource = mc.method_1478().method_14486(location);
                if (resource.isPresent()) {
                    try (var input = resource.get().method_14482()) {
                        var result = read(input, actual);
                        if (result != null) {
                            if (firstFace == null) {
                                firstFace = result.face();
                            }
                            if (result.tears() != null) {
                                return new TearProfile.Geometry(result.tears(), firstFace);
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
        // When no tears were found anywhere, only the face is returned, or null if nothing
        // matched.
        return firstFace == null ? null : new TearProfile.Geometry(null, firstFace);
    }

    private static TearProfile.Geometry read(InputStream input, Map<String, ? extends ILocationBone> actual) throws Exception {
        var model = new AnimatedGeoModel(GeoBuilder.getGeoBuilder()
                .constructGeoModel(RawGeometryTree.parseHierarchy(Converter.fromInputStream(input))));
        var geometry = TearProfile.geckoGeometry(model);
        // The head is chosen as in YsmTearAnchors.layout: the tears' head first, then the face's.
        var headName = geometry.tears() != null ? geometry.tears().head()
                : geometry.face() != null ? geometry.face().head() : "";
        var head = actual.get(headName);
        AnimatedGeoBone sourceHead = model.bones().get(headName);
        if (head == null || sourceHead == null) {
            return null;
        }
        // Only relevant bones are compared, without scaling and with an absolute tolerance of
        // 0.025. Offsets are measured from each model's head, so moving the whole model does not
        // matter; a missing or displaced bone rejects the file.
        for (AnimatedGeoBone bone : model.bones().values()) {
            if (!TearProfile.relevant(bone.getName())) {
                continue;
            }
            var actualBone = actual.get(bone.getName());
            if (actualBone == null || new Vector3f(actualBone.getPivotX() - head.getPivotX(),
                    actualBone.getPivotY() - head.getPivotY(), actualBone.getPivotZ() - head.getPivotZ())
                    .distance(new Vector3f(bone.getPivotX() - sourceHead.getPivotX(),
                            bone.getPivotY() - sourceHead.getPivotY(), bone.getPivotZ() - sourceHead.getPivotZ())) > 0.025F) {
                return null;
            }
        }
        return geometry.scaled("ysm", 1);
    }
}
