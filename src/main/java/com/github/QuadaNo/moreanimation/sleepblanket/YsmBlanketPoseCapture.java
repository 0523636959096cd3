/*
 * Turns a YSM-rendered maid's bone tree into posed support-cube vertex lists for the blanket code.
 * capture resolves the entity and runtime model through reflection handles that initialize copies
 * from YsmInteractionAccess. It then asks currentLayout for a Layout cached per model object,
 * which holds the bone tree built from GroomingYsm shapes with each node's role and cubes. visit
 * walks that tree depth first, applying each bone's transform and passing cube vertices with the
 * current matrix to BlanketPoseCapture.add. Models lacking head cubes or other support cubes go to
 * YsmBlanketVertexSampler instead, and clear and release drop the shared cache and sampler state.
 */
package com.github.QuadaNo.moreanimation.sleepblanket;

import com.github.QuadaNo.moreanimation.compat.ysm.YsmInteractionAccess;
import com.github.QuadaNo.moreanimation.groom.GroomingYsm;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.processor.ILocationBone;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.util.RenderUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;
import java.util.function.Function;

import net.minecraft.class_4587;
import net.minecraft.class_4597;

import org.joml.Vector3f;

/** Collects readable YSM support-cube vertices. */
public final class YsmBlanketPoseCapture {
    /**
     * Reflection handles shared by all calls; initialize fills them once, and a non-null entity
     * marks them as ready.
     */
    private static Method entity, model, bones, name, locate, hidden, childrenHidden;
    /**
     * Set after a reflection or linkage failure; from then on capture returns at once until clear
     * resets it.
     */
    private static boolean unavailable;

    private static final int MAX_MODEL_CACHES = 128;
    /**
     * Layouts keyed by runtime model object; weak keys let an unreferenced model drop out, and
     * currentLayout empties the whole map once it holds MAX_MODEL_CACHES entries.
     */
    private static final Map<Object, Layout> CACHE = new WeakHashMap<>();

    /**
     * roles is a bit mask: 1 when a head node has cubes and 2 when any other non-ignored node has
     * cubes, so 3 means both are present. source, first, size, stamp and modelId form the
     * fingerprint that currentLayout compares to spot a changed bone map.
     */
    private record Layout(Object source, Object first, int size, long stamp, String modelId,
                          List<Node> roots, int roles) {}

    private static final class Node {
        final String name, parent;

        final Object raw;
        final ILocationBone pose;
        final BlanketSupport.Role role;
        final List<List<Vector3f>> cubes;
        final List<Node> children = new ArrayList<>();

        Node(GroomingYsm.Shape shape, Object raw, ILocationBone pose, BlanketSupport.Role role) {
            name = shape.name();
            parent = shape.parent();
            this.raw = raw;

            this.pose = pose;
            this.role = role;
            // Ignored bones keep no geometry, so they never add parts or set a role bit, though
            // they stay in the tree and their children are still traversed.
            if (role == BlanketSupport.Role.IGNORE) {
                cubes = List.of();
                return;
            }
            List<List<Vector3f>> list = new ArrayList<>(shape.cubes().size());
            for (Vector3f[] c : shape.cubes()) list.add(Arrays.asList(c));
            cubes = List.copyOf(list);
        }
    }

    private YsmBlanketPoseCapture() {}

    /**
     * Resets the layout cache, the unavailable flag and the sampler, which lets capture retry
     * reflection after a failure.
     */
    public static void clear() {
        CACHE.clear();
        unavailable = false;
        YsmBlanketVertexSampler.clear();
    }

    /**
     * Assigns entity last, so the early return only fires after every other handle has been
     * copied; a throw from YsmInteractionAccess leaves entity null.
     */
    private static void initialize() throws ReflectiveOperationException { if (entity != null) return;
        YsmInteractionAccess.initialize();
        model = YsmInteractionAccess.model;
        bones = YsmInteractionAccess.bones;
        name = YsmInteractionAccess.name;
        locate = YsmInteractionAccess.location;
        hidden = YsmInteractionAccess.hidden;
        childrenHidden = YsmInteractionAccess.childrenHidden;
        entity = YsmInteractionAccess.entity;
    }
    public static void release(Object runtimeModel) { CACHE.remove(runtimeModel); YsmBlanketVertexSampler.release(runtimeModel); }

    public static void capture(Object animatable, class_4587 poseStack, class_4597 buffer) {
        if (unavailable) return;
        EntityMaid maid = null;
        Object runtime = null;
        // requested turns true only once BlanketSupport wants a capture; the finally block reports
        // a result or failure only in that case, so early returns before this point report
        // nothing.
        boolean requested = false;
        String unreadable = null;
        List<BlanketSupport.Part> parts = null;
        try {
            initialize();
            Object entityObject = entity.invoke(animatable);
            if (!(entityObject instanceof EntityMaid foundMaid) || !BlanketSupport.accepts(foundMaid, buffer)) return;
            maid = foundMaid;
            runtime = model.invoke(animatable);
            if (runtime == null || !BlanketSupport.wantsCapture(maid, runtime, maid.getYsmModelId())) return;
            requested = true;
            parts = new ArrayList<>();
            Layout layout = currentLayout(runtime, maid.getYsmModelId());
            if (layout.roles != 3) {
                // Without both head and body geometry, hand the model to the vertex sampler
                // instead of reporting a capture.
                requested = false;
                YsmBlanketVertexSampler.prepare(animatable, runtime, maid, poseStack);
                return;
            }

            // Start from a fresh stack carrying the caller's current pose matrix.
            class_4587 local = new class_4587();
            local.method_23760().method_23761().set(poseStack.method_23760().method_23761());
            for (Node root : layout.roots()) visit(root, local, parts, 0);
        } catch (ReflectiveOperationException | LinkageError e) {
            // Reflection or linkage errors disable capture for all later calls, and any parts
            // gathered so far are dropped before the failure is reported.
            unavailable = true;
            if (parts != null) parts.clear();
            BlanketPoseCapture.failed("ysm", e);
            unreadable = "可读几何接口不可用：" + e.getClass().getSimpleName();
        } catch (Exception e) {
            // Geometry errors do not disable the reflection access; they are recorded as a failed capture.
            if (parts != null) parts.clear();
            BlanketPoseCapture.failed("ysm-geometry", e);
            unreadable = "可读几何采样失败：" + (e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage());
        } finally {
            if (requested && maid != null && runtime != null) {
                if (unreadable != null) BlanketSupport.captureFailure(maid, runtime, "ysm", maid.getYsmModelId(), unreadable);
                else BlanketSupport.capture(
                        maid, runtime, "ysm", maid.getYsmModelId(), parts == null ? List.of() : List.copyOf(parts));
            }
        }
    }

    /** Returns the cached layout for the model, rebuilding it when the bone map has changed. */
    private static Layout currentLayout(Object model, String modelId) throws Exception {
        Map<?, ?> raw = (Map<?, ?>) bones.invoke(model);
        // Bone maps over 8192 entries get an empty, uncached layout with role mask 0, which sends
        // capture to the vertex sampler.
        if (raw.size() > 8192) return new Layout(raw, null, raw.size(), 0L, modelId, List.of(), 0);
        Object first = null; long stamp = 0L;
        // stamp sums the identity hashes of all bones; for example, three bones hashing to 10, 20
        // and 30 give 60, so replacing a bone object usually changes the sum even when the size
        // and first bone match.
        for (Object bone : raw.values()) { if (first == null) first = bone; stamp += System.identityHashCode(bone); }
        Layout cached = CACHE.get(model);
        if (cached == null || cached.source != raw || cached.first != first
                || cached.size != raw.size() || cached.stamp != stamp
                || !cached.modelId.equals(modelId)) {
            cached = layout(model, raw, first, stamp, modelId);
            // Eviction happens all at once: reaching 128 entries empties the map before the new
            // layout is stored.
            if (CACHE.size() >= MAX_MODEL_CACHES) CACHE.clear();
            CACHE.put(model, cached);
        }
        return cached;
    }

    private static Layout layout(Object model, Map<?, ?> raw, Object first, long stamp, String modelId)
            throws Exception {
        Map<String, Object> rawByName = new HashMap<>();
        // Bones are re-keyed by their reflected name; if two bones share a name, the later one in
        // iteration wins.
        for (Object bone : raw.values()) rawByName.put((String) name.invoke(bone), bone);
        Map<String, ILocationBone> positions = new TreeMap<>();
        for (Map.Entry<String, Object> entry : rawByName.entrySet()) {
            positions.put(entry.getKey(), (ILocationBone) locate.invoke(entry.getValue()));
        }
        Map<String, GroomingYsm.Shape> shapes = GroomingYsm.blanketGeometry(modelId, positions);
        List<Node> roots = new ArrayList<>(); int roleMask = 0;
        // A null shape map yields a layout with no roots and mask 0.
        if (shapes != null) {
            String head = BlanketPoseCapture.head(shapes.keySet());
            Function<String, String> parent = n -> shapes.containsKey(n) ? shapes.get(n).parent() : "";
            Map<String, Node> nodes = new TreeMap<>();
            for (GroomingYsm.Shape shape : shapes.values()) {
                Object bone = rawByName.get(shape.name());
                ILocationBone pose = positions.get(shape.name());
                // A shape without a matching bone or location aborts the whole build with an empty
                // layout, which is cached like any other.
                if (bone == null || pose == null) return new Layout(raw, first, raw.size(), stamp, modelId, List.of(), 0);
                Node node = new Node(shape, bone, pose, BlanketPoseCapture.role(shape.name(), head, parent));
                nodes.put(shape.name(), node);
                // Head nodes with cubes set bit 1 and every other node with cubes sets bit 2.
                if (!node.cubes.isEmpty()) roleMask |= node.role == BlanketSupport.Role.HEAD ? 1 : 2;
            }
            for (Node node : nodes.values()) {
                Node parentNode = nodes.get(node.parent);
                // Nodes whose parent name is absent from the shape set, such as an empty parent,
                // become roots; the TreeMap makes root and child order follow bone names.
                if (parentNode == null) roots.add(node); else parentNode.children.add(node);
            }
        }
        return new Layout(raw, first, raw.size(), stamp, modelId, List.copyOf(roots), roleMask);
    }

    private static void visit(Node node, class_4587 local, List<BlanketSupport.Part> out, int depth) throws ReflectiveOperationException {
        ILocationBone pose = node.pose;
        // Depth above 128 throws, and capture's general catch turns that into a recorded failure
        // without disabling reflection.
        if (depth > 128)
            throw new IllegalArgumentException("骨骼层级超过安全上限");
        // A near-zero scale product collapses the bone, so the node and its whole subtree are
        // skipped; returning before the stack call below leaves nothing to undo.
        if (Math.abs(pose.getScaleX() * pose.getScaleY() * pose.getScaleZ()) < 1.0e-8f) return;
        local.method_22903();
        RenderUtils.prepMatrixForBone(local, pose);
        // A hidden bone contributes no cubes, but its children are still visited unless
        // childrenHidden reports them hidden.
        if (!node.cubes.isEmpty() && !(boolean) hidden.invoke(node.raw)) {
            for (List<Vector3f> vertices : node.cubes) {
                // The part limit is checked before each cube, so reaching MAX_PARTS throws and
                // capture discards every part gathered in this pass.
                if (out.size() >= BlanketPoseCapture.MAX_PARTS)
                    throw new IllegalArgumentException("可读支撑几何超过安全上限");
                BlanketPoseCapture.add(out, node.name, node.role,
                        local.method_23760().method_23761(), vertices);
            }
        }
        if (!(boolean) childrenHidden.invoke(node.raw))
            for (Node child : node.children) visit(child, local, out, depth + 1);
        // Closes the stack entry opened before prepMatrixForBone, so each sibling starts from its
        // parent's matrix.
        local.method_22909();
    }
}
