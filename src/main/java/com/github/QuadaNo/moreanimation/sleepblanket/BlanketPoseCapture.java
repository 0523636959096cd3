/*
 * Samples the pose an entity model was just rendered with, turns each visible cube into eight
 * world-space corners, and hands them to BlanketSupport as named parts that each carry a role. The
 * gecko and bedrock entry points copy the rendered matrix into a fresh stack and walk the bone
 * tree from its roots, applying each bone's transform. They classify bones by name through a
 * cached role map and pass cube corners through add. Local cube corners, role maps and one-time
 * warnings live in static caches that clear drops together. Going over MAX_PARTS aborts the whole
 * capture rather than keeping a truncated sample.
 */
package com.github.QuadaNo.moreanimation.sleepblanket;

import com.github.tartaricacid.simplebedrockmodel.client.bedrock.model.BedrockCube;
import com.github.tartaricacid.simplebedrockmodel.client.bedrock.model.BedrockPart;
import com.github.tartaricacid.touhoulittlemaid.client.model.bedrock.BedrockModel;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.animated.AnimatedGeoBone;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.animated.AnimatedGeoModel;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.render.built.GeoMesh;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.util.RenderUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Function;

import net.minecraft.class_243;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;

import org.apache.logging.log4j.LogManager;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * 从本次已渲染的实体模型采样世界空间部件，结果交给 {@link BlanketSupport}。
 */
public final class BlanketPoseCapture {
    static final int MAX_PARTS = 2048;
    private static final int MAX_MODEL_CACHES = 128;
    private static final int MAX_CACHED_CUBES = 8192;
    /**
     * Local-space corner lists are keyed weakly by cube or mesh object, so entries go when the
     * model is unloaded; they are also dropped wholesale when the size caps are reached.
     */
    private static final Map<BedrockCube, List<Vector3f>> BEDROCK_CUBES = new WeakHashMap<>();
    private static final Map<Object, List<List<Vector3f>>> GECKO_CUBES = new WeakHashMap<>();
    private static final Map<Object, Map<String, BlanketSupport.Role>> ROLES = new WeakHashMap<>();
    private static final Set<String> WARNED = new HashSet<>();
    /**
     * Sum of cached gecko cube lists, since one GECKO_CUBES entry can hold many cubes; reset
     * whenever that map is cleared.
     */
    private static int geckoCubeCount;

    private BlanketPoseCapture() {
    }

    public static void clear() {
        BEDROCK_CUBES.clear();
        GECKO_CUBES.clear();
        ROLES.clear();
        WARNED.clear();
        geckoCubeCount = 0;
    }

    /**
     * Keeps only ASCII letters and digits after lower-casing, so "Bip_Head" and "bip head" both
     * become "biphead"; null gives an empty string.
     */
    static String normalized(String name) {
        if (name == null) return "";
        var lower = name.toLowerCase(Locale.ROOT);
        var result = new StringBuilder(lower.length());
        for (var index = 0; index < lower.length(); index++) {
            var character = lower.charAt(index);
            if (character >= 'a' && character <= 'z' || character >= '0' && character <= '9') {
                result.append(character);
            }
        }
        return result.toString();
    }

    /**
     * Candidates are tried in priority order, and the first name whose normalized form matches
     * exactly is returned unchanged; an empty result means no bone is treated as the head.
     */
    static String head(Collection<String> names) {
        for (var wanted : List.of("head", "mhead", "bipedhead", "allhead")) {
            for (var name : names) {
                if (normalized(name).equals(wanted)) return name;
            }
        }
        return "";
    }

    /**
     * Walks from the bone up through its ancestors, so an ignore or tail keyword on any ancestor
     * decides the role; for example "Tail2" normalizes to "tail2" and is TAIL. Any bone below the
     * head is IGNORE, and only the head itself is HEAD.
     */
    static BlanketSupport.Role role(String name, String head, Function<String, String> parent) {
        var own = normalized(name);
        if (name.equals(head)) return BlanketSupport.Role.HEAD;
        var seen = new HashSet<String>();
        // The seen set stops the walk on a cycle in the parent function, and an empty or null
        // parent ends it at the root.
        for (var current = name; current != null && !current.isEmpty() && seen.add(current); current = parent.apply(current)) {
            var n = normalized(current);
            if (n.startsWith("ysmglow") || n.contains("locator") || n.contains("positioning")
                    || n.equals("background") || n.equals("frame")) return BlanketSupport.Role.IGNORE;
            if (n.startsWith("tail") || n.startsWith("bodytail") || n.startsWith("shippo")) return BlanketSupport.Role.TAIL;
            if (current.equals(head)) return BlanketSupport.Role.IGNORE;
        }
        // Face-feature names are checked only on the bone's own name, after no ancestor matched.
        return own.contains("eye") || own.contains("mouth") || own.contains("eyebrow")
                ? BlanketSupport.Role.IGNORE : BlanketSupport.Role.BODY;
    }

    /**
     * Roles are computed once per model key and stored as an immutable copy; when MAX_MODEL_CACHES
     * keys are held, the whole cache is emptied before the new entry is added.
     */
    private static Map<String, BlanketSupport.Role> roles(Object key, Collection<String> names, Function<String, String> parent) {
        var cached = ROLES.get(key);
        if (cached != null) return cached;
        var head = head(names);
        Map<String, BlanketSupport.Role> mapped = new HashMap<>();
        for (var name : names) mapped.put(name, role(name, head, parent));
        cached = Map.copyOf(mapped);
        if (ROLES.size() >= MAX_MODEL_CACHES) ROLES.clear();
        ROLES.put(key, cached);
        return cached;
    }

    /**
     * Skips IGNORE parts, corner lists that are not exactly eight points (such as an empty bedrock
     * cube) and non-finite matrices. It throws only when a ninth-or-later valid part would exceed
     * MAX_PARTS, so the caller rejects the capture instead of cutting it short.
     */
    static void add(List<BlanketSupport.Part> result, String name, BlanketSupport.Role role,
            Matrix4f transform, List<Vector3f> local) {
        if (role == BlanketSupport.Role.IGNORE || local.size() != 8 || !transform.isFinite()) return;
        if (result.size() >= MAX_PARTS) throw new SampleLimitException();
        var world = new ArrayList<class_243>(8);
        // One scratch vector is reused for every corner; worldPoint receives it right after
        // transformation.
        var transformed = new Vector3f();
        for (var point : local) {
            var p = BlanketSupport.worldPoint(transform.transformPosition(transformed.set(point)));
            // A single non-finite coordinate discards the whole cube, never a partial part.
            if (!Double.isFinite(p.field_1352) || !Double.isFinite(p.field_1351) || !Double.isFinite(p.field_1350)) return;
            world.add(p);
        }
        result.add(new BlanketSupport.Part(name, role, world));
    }

    /**
     * Logs at most once per backend name until clear runs, so a failing model does not flood the
     * log each frame.
     */
    static void failed(String backend, Throwable error) {
        if (WARNED.add(backend)) LogManager.getLogger().warn("被子轮廓采样暂不可用，保留原模型渲染：{}", backend, error);
    }

    public static void gecko(EntityMaid maid, AnimatedGeoModel model, class_4587 rendered, class_4597 buffers) {
        if (model == null || maid.isYsmModel() || !BlanketSupport.accepts(maid, buffers)
                || !BlanketSupport.wantsCapture(maid, model, maid.getModelId())) return;
        List<BlanketSupport.Part> result = new ArrayList<>();
        try {
            Function<String, String> parent = name -> {
                var b = model.bones().get(name);
                return b == null || b.geoBone().parent() == null ? "" : b.geoBone().parent().name();
            };
            // The role cache is keyed by the shared geo model rather than the animated wrapper.
            var roles = roles(model.geoModel(), model.bones().keySet(), parent);
            var stack = new class_4587();
            // Only the rendered pose matrix is copied into a private stack, so bone transforms
            // pushed during the walk never touch the caller's stack.
            stack.method_23760().method_23761().set(rendered.method_23760().method_23761());
            Set<AnimatedGeoBone> visited = Collections.newSetFromMap(new IdentityHashMap<>());
            for (var root : model.topLevelBones()) geckoBone(root, stack, roles, result, visited, 0);
        } catch (RuntimeException | LinkageError error) {
            // Linkage errors are caught as well as runtime exceptions, so any failure falls back
            // to reporting captureFailure. The sample-limit case is expected and is not logged.
            if (!(error instanceof SampleLimitException)) BlanketPoseCapture.failed("tlm-gecko", error);
            BlanketSupport.captureFailure(maid, model, "tlm-gecko", maid.getModelId(), error instanceof SampleLimitException
                    ? "可见支撑超过2048个，未使用截断采样" : "最终几何读取失败");
            return;
        }
        BlanketSupport.capture(maid, model, "tlm-gecko", maid.getModelId(), List.copyOf(result));
    }

    private static void geckoBone(AnimatedGeoBone bone, class_4587 stack, Map<String, BlanketSupport.Role> roles,
            List<BlanketSupport.Part> result, Set<AnimatedGeoBone> visited, int depth) {
        // Counts axes with non-zero scale; a bone flattened on two or more axes is skipped
        // together with its whole subtree.
        var visibleAxes = (bone.getScaleX() == 0 ? 0 : 1) + (bone.getScaleY() == 0 ? 0 : 1) + (bone.getScaleZ() == 0 ? 0 : 1);
        // The depth cap and the identity visited set guard against cyclic or very deep bone
        // graphs.
        if (depth > 128 || !visited.add(bone) || visibleAxes < 2) return;
        // The entry pushed here is popped after the children, so each sibling starts from its
        // parent's matrix.
        stack.method_22903();
        RenderUtils.prepMatrixForBone(stack, bone);
        if (!bone.isHidden() && !bone.cubesAreHidden()) {
            var mesh = bone.geoBone().cubes();
            var role = roles.getOrDefault(bone.getName(), BlanketSupport.Role.BODY);
            if (role != BlanketSupport.Role.IGNORE && mesh.getCubeCount() > 0) {
                var cubes = GECKO_CUBES.get(mesh);
                if (cubes == null) {
                    cubes = geckoCubes(bone);
                    // Before inserting, the whole cache is dropped if the new cubes would push the
                    // running total above MAX_CACHED_CUBES.
                    if (geckoCubeCount + cubes.size() > MAX_CACHED_CUBES) {
                        GECKO_CUBES.clear();
                        geckoCubeCount = 0;
                    }
                    GECKO_CUBES.put(mesh, cubes);
                    geckoCubeCount += cubes.size();
                }
                for (var corners : cubes) {
                    add(result, bone.getName(), role, stack.method_23760().method_23761(), corners);
                }
            }
        }
        if (!bone.childBonesAreHiddenToo()) {
            for (var child : bone.children()) geckoBone(child, stack, roles, result, visited, depth + 1);
        }
        stack.method_22909();
    }

    /**
     * Builds each cube's eight corners from its origin and edge vectors: bit 0 of k adds dx, bit 1
     * adds dy, bit 2 adds dz. For example, k = 5 is position + dx + dz, the same corner order
     * bedrockCube uses with min and max.
     */
    private static List<List<Vector3f>> geckoCubes(AnimatedGeoBone bone) {
        var mesh = bone.geoBone().cubes();
        // A mesh with more cubes than MAX_PARTS could never fit in one capture, so it aborts
        // early.
        if (mesh.getCubeCount() > MAX_PARTS) throw new SampleLimitException();
        var result = new ArrayList<List<Vector3f>>(Math.min(MAX_PARTS, mesh.getCubeCount()));
        for (var i = 0; i < mesh.getCubeCount() && i < MAX_PARTS; i++) {
            List<Vector3f> corners = new ArrayList<>(8);
            for (var k = 0; k < 8; k++) {
                var v = new Vector3f(mesh.position(i));
                if ((k & 1) != 0) v.add(mesh.dx(i));
                if ((k & 2) != 0) v.add(mesh.dy(i));
                if ((k & 4) != 0) v.add(mesh.dz(i));
                corners.add(v);
            }
            result.add(List.copyOf(corners));
        }
        return List.copyOf(result);
    }

    public static void bedrock(EntityMaid maid, BedrockModel<?> model, class_4587 rendered, class_4597 buffers) {
        if (maid.isYsmModel() || !BlanketSupport.accepts(maid, buffers)
                || !BlanketSupport.wantsCapture(maid, model, maid.getModelId())) return;
        List<BlanketSupport.Part> result = new ArrayList<>();
        try {
            var bones = model.getModelMap();
            // Reverse lookup from part to name uses identity, because parts are matched by object
            // and not by equality.
            Map<BedrockPart, String> names = new IdentityHashMap<>();
            bones.forEach((name, part) -> names.put(part, name));
            Function<String, String> parent = name -> {
                var part = bones.get(name);
                return part == null ? "" : names.getOrDefault(part.parent, "");
            };
            var roles = roles(model, bones.keySet(), parent);
            var stack = new class_4587();
            stack.method_23760().method_23761().set(rendered.method_23760().method_23761());
            Set<BedrockPart> seen = Collections.newSetFromMap(new IdentityHashMap<>());
            for (var bone : bones.values()) {
                // Only parts without a parent start a walk; the rest are reached through their
                // parent's children.
                if (bone.parent == null) bedrockBone(bone, stack, names, roles, "", BlanketSupport.Role.BODY, result, seen, 0);
            }
        } catch (RuntimeException | LinkageError error) {
            if (!(error instanceof SampleLimitException)) BlanketPoseCapture.failed("tlm-bedrock", error);
            BlanketSupport.captureFailure(maid, model, "tlm-bedrock", maid.getModelId(), error instanceof SampleLimitException
                    ? "可见支撑超过2048个，未使用截断采样" : "最终几何读取失败");
            return;
        }
        BlanketSupport.capture(maid, model, "tlm-bedrock", maid.getModelId(), List.copyOf(result));
    }

    private static void bedrockBone(BedrockPart bone, class_4587 stack, Map<BedrockPart, String> names,
            Map<String, BlanketSupport.Role> roles, String inheritedName, BlanketSupport.Role inheritedRole,
            List<BlanketSupport.Part> result, Set<BedrockPart> seen, int depth) {
        var visibleAxes = (Math.abs(bone.xScale) < 1.0E-5F ? 0 : 1)
                + (Math.abs(bone.yScale) < 1.0E-5F ? 0 : 1)
                + (Math.abs(bone.zScale) < 1.0E-5F ? 0 : 1);
        if (depth > 128 || !seen.add(bone) || !bone.visible || visibleAxes < 2) return;
        // Unnamed parts take the name and role of the nearest named ancestor instead of the
        // default BODY.
        var name = names.getOrDefault(bone, inheritedName);
        var role = names.containsKey(bone) ? roles.getOrDefault(name, BlanketSupport.Role.BODY) : inheritedRole;
        stack.method_22903();
        bone.translateAndRotateAndScale(stack);
        if (role != BlanketSupport.Role.IGNORE) {
            for (var cube : bone.cubes) {
                var points = BEDROCK_CUBES.get(cube);
                if (points == null) {
                    points = bedrockCube(cube);
                    // Unlike the gecko cache, this one counts entries, one per cube, and is
                    // emptied once it holds MAX_CACHED_CUBES.
                    if (BEDROCK_CUBES.size() >= MAX_CACHED_CUBES) BEDROCK_CUBES.clear();
                    BEDROCK_CUBES.put(cube, points);
                }
                add(result, name, role, stack.method_23760().method_23761(), points);
            }
        }
        for (var child : bone.children) bedrockBone(child, stack, names, roles, name, role, result, seen, depth + 1);
        stack.method_22909();
    }

    /**
     * Compiles the cube with an identity pose into a consumer that only tracks vertex bounds, then
     * expands the axis-aligned box into eight corners. A cube that emits no vertices yields an
     * empty list, which add ignores.
     */
    private static List<Vector3f> bedrockCube(BedrockCube cube) {
        var bounds = new BoundsConsumer();
        var normals = new Vector3f[6];
        Arrays.setAll(normals, i -> new Vector3f());
        cube.compile(new class_4587().method_23760(), normals, bounds, 0, 0, 1, 1, 1, 1);
        if (bounds.count == 0) return List.of();
        List<Vector3f> corners = new ArrayList<>(8);
        for (var k = 0; k < 8; k++) {
            corners.add(new Vector3f((k & 1) == 0 ? bounds.min.x : bounds.max.x,
                    (k & 2) == 0 ? bounds.min.y : bounds.max.y,
                    (k & 4) == 0 ? bounds.min.z : bounds.max.z));
        }
        return List.copyOf(corners);
    }

    /**
     * Only vertex positions update the bounds; every other vertex attribute call is ignored and
     * returns this for chaining.
     */
    private static final class BoundsConsumer implements class_4588 {
        final Vector3f min = new Vector3f(Float.POSITIVE_INFINITY);
        final Vector3f max = new Vector3f(Float.NEGATIVE_INFINITY);
        int count;

        @Override public class_4588 method_22912(float x, float y, float z) {
            var p = new Vector3f(x, y, z); min.min(p); max.max(p); count++; return this;
        }
        @Override public class_4588 method_1336(int r, int g, int b, int a) { return this; }
        @Override public class_4588 method_22913(float u, float v) { return this; }
        @Override public class_4588 method_60796(int u, int v) { return this; }
        @Override public class_4588 method_22921(int u, int v) { return this; }
        @Override public class_4588 method_22914(float x, float y, float z) { return this; }
    }

    private static final class SampleLimitException extends RuntimeException {
    }
}
