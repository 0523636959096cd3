/*
 * Computes grooming geometry for a maid's GeckoLib model while a grooming session controls it, and
 * passes the result to GroomingClient as world-space surfaces. gecko wraps each animated bone
 * behind the Bone interface and calls apply. apply freezes a pose per session, moves the render
 * stack onto a fixed frame, sorts bones into tail, ear, hair and scalp parts, and then rotates
 * tail joints and reacting parts. It then turns every shown cube into eight world corners. FROZEN
 * holds the captured pose per maid UUID, and SAVED holds each bone's values from before this
 * frame's edits, which restore puts back. gecko always restores first, so edits never pile up
 * across frames.
 */
package com.github.QuadaNo.moreanimation.groom;

import com.github.QuadaNo.moreanimation.client.MaidSurfaceRenderSpace;
import com.github.QuadaNo.moreanimation.client.TailGroups;
import com.github.QuadaNo.moreanimation.compat.network.GroomingPacket;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.processor.ILocationBone;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.snapshot.BoneSnapshot;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.animated.AnimatedGeoBone;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.animated.AnimatedGeoModel;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.render.built.GeoMesh;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.util.RenderUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import net.minecraft.class_243;
import net.minecraft.class_4587;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class GroomingGeometry {
    /**
     * Uniform view of one model bone. snapshot and apply share a nine-float layout, and cubes
     * gives each cube as eight corners in the bone's local model space.
     */
    public interface Bone {
        String name();
        String parent();
        ILocationBone pose();
        List<Vector3f[]> cubes();
        boolean visible();
        boolean childrenVisible();
        void rotation(Vector3f value);
        float[] snapshot();
        void apply(float[] value);
        Vector3f bind();
    }

    /**
     * One bone paired with the values it had before apply changed it, so restore can put them
     * back.
     */
    private record Saved(Bone bone, float[] value) {
    }

    /**
     * Pose state tied to one session id and one model object. pose stays empty until apply
     * captures it, and ears caches one target rotation per ear driver name once the pose exists.
     */
    private static final class Frozen {
        final UUID session;
        final Object model;
        final long since;
        final Map<String, float[]> pose = new HashMap<>();
        final Map<String, Quaternionf> ears = new HashMap<>();

        Frozen(UUID session, Object model, long since) {
            this.session = session;
            this.model = model;
            this.since = since;
        }
    }

    /**
     * Keyed by maid UUID, with at most one frozen pose per maid.
     */
    private static final Map<UUID, Frozen> FROZEN = new HashMap<>();

    /**
     * Dropping the entry makes the next apply start a fresh Frozen, which waits again before
     * capturing.
     */
    public static void forget(UUID id) {
        FROZEN.remove(id);
    }

    /**
     * False during the wait before apply captures the pose, and also when apply has never run for
     * this maid.
     */
    public static boolean ready(UUID id) {
        Frozen f = FROZEN.get(id);
        return f != null && !f.pose.isEmpty();
    }

    /**
     * Identity keys, so two distinct model objects never share a saved list even if they compare
     * equal.
     */
    private static final Map<Object, List<Saved>> SAVED = new IdentityHashMap<>();

    /**
     * Removing the list before applying it makes a second call with the same key do nothing.
     */
    public static void restore(Object key) {
        List<Saved> list = SAVED.remove(key);
        if (list != null) {
            for (Saved s : list) {
                s.bone.apply(s.value);
            }
        }
    }

    /**
     * Iterates over a copy of the keys because restore removes entries from SAVED while the loop
     * runs.
     */
    public static void clear() {
        for (Object key : new ArrayList<>(SAVED.keySet())) {
            restore(key);
        }
        FROZEN.clear();
    }

    /**
     * Restoring before wrapping the bones means the snapshots taken in apply hold the animated
     * values, not the last frame's grooming edits. The TreeMap keeps bones in name order, so every
     * loop over them in apply is deterministic.
     */
    public static void gecko(EntityMaid m, AnimatedGeoModel model, class_4587 stack) {
        if (!GroomingSession.controls(m) || model == null || m.isYsmModel()) {
            return;
        }
        restore(model);
        Map<String, Bone> bones = new TreeMap<>();
        for (AnimatedGeoBone b : model.bones().values()) {
            bones.put(b.getName(), new Bone() {
                // Corners are built on the first call and reused. They depend only on the mesh,
                // not on the current pose.
                private List<Vector3f[]> localCubes;

                @Override
                public String name() {
                    return b.getName();
                }

                @Override
                public String parent() {
                    // Root bones report an empty parent name, which makes the parent lookups in
                    // the walks below end the chain.
                    return b.geoBone().parent() == null ? "" : b.geoBone().parent().name();
                }

                @Override
                public ILocationBone pose() {
                    return b;
                }

                @Override
                public boolean visible() {
                    // Both the bone and its cubes must be unhidden. childrenVisible is checked
                    // separately by shown for descendants.
                    return !b.isHidden() && !b.cubesAreHidden();
                }

                @Override
                public boolean childrenVisible() {
                    return !b.childBonesAreHiddenToo();
                }

                @Override
                public void rotation(Vector3f value) {
                    b.setRotationX(value.x);
                    b.setRotationY(value.y);
                    b.setRotationZ(value.z);
                }

                @Override
                public Vector3f bind() {
                    // Reads the initial snapshot, so the result reflects the model's bind rotation
                    // regardless of the current animation.
                    BoneSnapshot v = b.getInitialSnapshot();
                    return new Vector3f(v.rotationValueX, v.rotationValueY, v.rotationValueZ);
                }

                @Override
                public float[] snapshot() {
                    // Layout: indices 0-2 rotation, 3-5 position, 6-8 scale. apply below reads the
                    // same positions.
                    return new float[]{b.getRotationX(), b.getRotationY(), b.getRotationZ(),
                            b.getPositionX(), b.getPositionY(), b.getPositionZ(),
                            b.getScaleX(), b.getScaleY(), b.getScaleZ()};
                }

                @Override
                public void apply(float[] value) {
                    rotation(new Vector3f(value[0], value[1], value[2]));
                    b.setPositionX(value[3]);
                    b.setPositionY(value[4]);
                    b.setPositionZ(value[5]);
                    b.setScaleX(value[6]);
                    b.setScaleY(value[7]);
                    b.setScaleZ(value[8]);
                }

                @Override
                public List<Vector3f[]> cubes() {
                    if (localCubes != null) {
                        return localCubes;
                    }
                    GeoMesh mesh = b.geoBone().cubes();
                    List<Vector3f[]> result = new ArrayList<>();
                    for (int i = 0; i < mesh.getCubeCount(); i++) {
                        // Eight corners: bits 0..2 of k select the dx/dy/dz offsets
                        Vector3f[] cube = new Vector3f[8];
                        for (int k = 0; k < 8; k++) {
                            // Each corner starts at the cube origin. For example, k = 5 sets bits
                            // 0 and 2, giving position + dx + dz, and k = 7 is the opposite
                            // corner.
                            cube[k] = new Vector3f(mesh.position(i));
                            if ((k & 1) != 0) {
                                cube[k].add(mesh.dx(i));
                            }
                            if ((k & 2) != 0) {
                                cube[k].add(mesh.dy(i));
                            }
                            if ((k & 4) != 0) {
                                cube[k].add(mesh.dz(i));
                            }
                        }
                        result.add(cube);
                    }
                    localCubes = result;
                    return result;
                }
            });
        }
        apply(m, model, bones, stack);
    }

    /**
     * A bone counts as shown only if it is visible itself and no bone from it up to the root has a
     * near-zero scale product. In addition, no ancestor may hide its children. For example, a
     * scale of (1, 0.0000005, 1) anywhere on the path hides the bone. The seen set stops the walk
     * if parent names form a loop.
     */
    private static boolean shown(Bone b, Map<String, Bone> bones) {
        if (!b.visible()) {
            return false;
        }
        Set<String> seen = new HashSet<>();
        while (b != null && seen.add(b.name())) {
            ILocationBone p = b.pose();
            if (Math.abs(p.getScaleX() * p.getScaleY() * p.getScaleZ()) < 0.000001F) {
                return false;
            }
            b = bones.get(b.parent());
            if (b != null && !b.childrenVisible()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Collects the ancestors root-first, starting at b or, when include is false, at its parent.
     * It then replays GeckoLib's per-bone transforms onto a fresh stack seeded with root. With
     * include false the result is the frame that b's own transform is applied in. The returned
     * matrix is a new object, and root is only copied into the stack.
     */
    public static Matrix4f matrix(Bone b, Map<String, Bone> bones, Matrix4f root, boolean include) {
        LinkedList<Bone> chain = new LinkedList<>();
        Set<String> seen = new HashSet<>();
        if (!include) {
            b = bones.get(b.parent());
        }
        for (; b != null && seen.add(b.name()); b = bones.get(b.parent())) {
            chain.addFirst(b);
        }
        class_4587 p = new class_4587();
        p.method_23760().method_23761().set(root);
        for (Bone ancestor : chain) {
            RenderUtils.prepMatrixForBone(p, ancestor.pose());
        }
        return new Matrix4f(p.method_23760().method_23761());
    }

    /**
     * Lower-cases and strips everything but ASCII letters and digits, so "Left_Ear 2" becomes
     * "leftear2".
     */
    private static String normal(String n) {
        return n.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
    }

    /**
     * Aliases are tried in the given order, so an earlier alias wins even when a later alias
     * matches a bone that comes first in map order. Within one alias, the first matching bone in
     * map order is returned.
     */
    private static Bone find(Map<String, Bone> bones, String... aliases) {
        for (String alias : aliases) {
            for (Bone b : bones.values()) {
                if (normal(b.name()).equals(alias)) {
                    return b;
                }
            }
        }
        return null;
    }

    /**
     * True when root is b itself or any ancestor of b.
     */
    private static boolean under(Bone b, Bone root, Map<String, Bone> bones) {
        Set<String> seen = new HashSet<>();
        while (b != null && seen.add(b.name())) {
            if (b == root) {
                return true;
            }
            b = bones.get(b.parent());
        }
        return false;
    }

    /**
     * Walks upward and returns the bone just below the nearest bone whose name mentions hair,
     * bangs, a fringe or a ponytail. Returns b itself when b's own name matches. For strand ->
     * hairback -> head, the result is strand. Returns null when no such name is on the path.
     */
    private static Bone hair(Bone b, Map<String, Bone> bones) {
        Set<String> seen = new HashSet<>();
        Bone root = b;
        while (b != null && seen.add(b.name())) {
            String n = normal(b.name());
            if (n.contains("hair") || n.contains("bang") || n.contains("fringe") || n.contains("ponytail")) {
                return root;
            }
            root = b;
            b = bones.get(b.parent());
        }
        return null;
    }

    /**
     * Returns the direct child of an exact "ear" or "ears" group on the path. Otherwise it returns
     * the highest bone on the path with an ear-like name such as "leftear", "ear2" or "earr".
     * Returns null when b is itself the group or nothing matches.
     */
    private static Bone ear(Bone b, Map<String, Bone> bones) {
        Set<String> seen = new HashSet<>();
        Bone result = null;
        Bone child = b;
        while (b != null && seen.add(b.name())) {
            String n = normal(b.name());
            // An exact group name ends the walk at once, so ear-like names above the group are
            // ignored.
            if (n.equals("ear") || n.equals("ears")) {
                // Under a shared "ears" group the direct child of that group is the ear
                return child != b ? child : null;
            }
            if (n.matches("(?:left|right|l|r)?ear[0-9]*") || n.matches("ear(?:left|right|l|r)[0-9]*") || n.contains("kemomimi")) {
                result = b;
            }
            child = b;
            b = bones.get(b.parent());
        }
        return result;
    }

    /**
     * id carries the kind as a prefix ("tail/", "ear/", "hair/", "scalp/"), driver is the bone
     * that gets rotated, and binding is non-null only for tail parts.
     */
    private record Part(String id, Bone driver, TailGroups.Binding binding) {
    }

    /**
     * Runs once per rendered frame for the model key. The steps are: validate, freeze, save,
     * reorient the root stack, group tails, classify parts, rotate tails, publish frames, apply
     * reactions, then emit surfaces. Returning before SAVED.put leaves the bones as animated.
     */
    public static void apply(EntityMaid m, Object key, Map<String, Bone> bones, class_4587 root) {
        // Only the world render pass produces geometry. Other passes leave the model untouched.
        if (!MaidSurfaceRenderSpace.worldPass()) {
            return;
        }
        Bone upper = find(bones, "upperbody", "upbody", "body", "torso", "chest", "spine");
        Bone head = find(bones, "head", "mhead", "allhead");
        if (upper == null || head == null) {
            GroomingClient.unsupported(m);
            return;
        }
        // A hidden or zero-scaled head makes the model unsupported, even when the head bone
        // exists.
        if (!shown(head, bones)) {
            GroomingClient.unsupported(m);
            return;
        }
        // Reported before the posed check, so support status updates even while the maid is not
        // yet posed.
        GroomingClient.valid(m, key);
        if (!GroomingSession.posed(m)) {
            return;
        }
        GroomingPacket session = GroomingSession.CLIENT.get(m.method_5667());
        if (session == null) {
            return;
        }

        Frozen frozen = FROZEN.get(m.method_5667());
        long now = m.method_37908().method_8510();
        // A new Frozen is started when there is none, when the session id changed, or when a
        // different model object is drawn. Any of these resets the capture timer.
        if (frozen == null || !frozen.session.equals(session.session()) || frozen.model != key) {
            frozen = new Frozen(session.session(), key, now);
            FROZEN.put(m.method_5667(), frozen);
        }
        // The pose is captured once, when the time counter has advanced at least 10 since the
        // Frozen was created. Until then pose is empty, so the ear and reaction steps below skip,
        // and the frozen values are not applied.
        if (frozen.pose.isEmpty() && now - frozen.since >= 10) {
            for (Bone b : bones.values()) {
                frozen.pose.put(b.name(), b.snapshot());
            }
        }

        // Registered before any bone changes, so restore returns each bone to its animated values
        // even if a later step fails.
        List<Saved> saved = new ArrayList<>();
        SAVED.put(key, saved);
        for (Bone b : bones.values()) {
            saved.add(new Saved(b, b.snapshot()));
            float[] pose = frozen.pose.get(b.name());
            if (pose != null) {
                b.apply(pose);
            }
        }
        if (!m.isYsmModel()) {
            Bone fox = find(bones, "fox");
            // A bone named "fox" that is not an ancestor of the head or upper body is collapsed by
            // zeroing its scale (indices 6-8). This also makes shown false for it and all its
            // descendants.
            if (fox != null && !under(head, fox, bones) && !under(upper, fox, bones)) {
                float[] pose = fox.snapshot();
                pose[6] = pose[7] = pose[8] = 0;
                fox.apply(pose);
            }
        }

        // Reference point one unit above the upper-body pivot, converted from sixteenths to model
        // units and then through the upper body's transform from an identity root.
        Vector3f point = new Vector3f(upper.pose().getPivotX(), upper.pose().getPivotY() + 1f,
                upper.pose().getPivotZ()).div(16f);
        point = matrix(upper, bones, new Matrix4f(), true).transformPosition(point);
        // Length of the first basis column, taken as the stack's uniform scale.
        float scale = new Vector3f(root.method_23760().method_23761().m00(), root.method_23760().method_23761().m01(), root.method_23760().method_23761().m02()).length();
        // Stack operations apply to vertices in reverse order. The point is first moved to the
        // origin, then turned a quarter turn about X, then lifted by 0.225 divided by the scale
        // (at least 0.1). At scale 0.5 the lift is 0.45.
        root.method_22904(0, 0.225 / Math.max(0.1, scale), 0);
        root.method_22907(new org.joml.Quaternionf().rotationX(1.5707964f));
        root.method_46416(-point.x, -point.y, -point.z);

        // Suffixed tail bones get numeric aliases so TailGroups can chain them
        List<TailGroups.Node> nodes = new ArrayList<>();
        Map<String, String> aliases = new HashMap<>();
        Map<String, String> originals = new HashMap<>();
        // Plain "tail", "tail3" or "bodytail2" keep their names. Suffixed names such as "tailtip",
        // "shippo1", or names matching the fox pattern become "Tail10000", "Tail10001" and so on,
        // in bone iteration order. originals maps each alias back to its bone name.
        int serial = 10000;
        for (Bone b : bones.values()) {
            String n = normal(b.name());
            String alias = n.matches("(?:tail|bodytail)[0-9]*")
                    ? b.name()
                    : n.matches("(?:tail|bodytail|shippo)[a-z0-9]+")
                    || b.name().toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}0-9]", "").matches("fox尾巴[a-z0-9]+")
                    ? "Tail" + serial++
                    : b.name();
            aliases.put(b.name(), alias);
            originals.put(alias, b.name());
        }
        for (Bone b : bones.values()) {
            // Parents are translated through the alias map too, so an aliased parent still links
            // to its children. The flag tells TailGroups whether the bone has any cubes.
            nodes.add(new TailGroups.Node(aliases.get(b.name()), aliases.getOrDefault(b.parent(), b.parent()), !b.cubes().isEmpty()));
        }
        TailGroups.Layout aliased = TailGroups.build(nodes);
        List<TailGroups.Group> groups = new ArrayList<>();
        Map<String, TailGroups.Binding> bindings = new HashMap<>();
        // Groups built on aliases are mapped back to real names. Each joint's binding records its
        // group and its position in the chain, with segment 0 at the chain's start.
        for (TailGroups.Group g : aliased.groups()) {
            String id = originals.get(g.id());
            List<String> chain = g.chain().stream().map(originals::get).toList();
            groups.add(new TailGroups.Group(id, chain));
            for (int i = 0; i < chain.size(); i++) {
                bindings.put(chain.get(i), new TailGroups.Binding(id, i));
            }
        }
        TailGroups.Layout layout = new TailGroups.Layout(groups, bindings);

        // Each bone's position in alphabetical order becomes its numeric id for GroomingClient and
        // GroomingTails. Missing names use -1.
        List<String> names = new ArrayList<>(bones.keySet());
        Collections.sort(names);
        Map<String, Part> parts = new HashMap<>();
        Map<String, Integer> indices = new HashMap<>();
        for (int i = 0; i < names.size(); i++) {
            indices.put(names.get(i), i);
        }
        // Classification walks up to the nearest ancestor-or-self that has a tail binding. The
        // priority is tail, then ear, then hair, then the head itself as scalp, and bones matching
        // none get no part.
        for (Bone b : bones.values()) {
            Bone driver = b;
            TailGroups.Binding binding = null;
            Set<String> seen = new HashSet<>();
            while (driver != null && seen.add(driver.name())) {
                binding = bindings.get(driver.name());
                if (binding != null) {
                    break;
                }
                driver = bones.get(driver.parent());
            }
            Bone ear = ear(b, bones);
            Bone hair = hair(b, bones);
            if (binding != null) {
                String id = binding.tailId();
                // A one-joint tail would have only segment 0, which movable rejects. Rebinding it
                // as segment 1 lets it react.
                if (groups.stream().anyMatch(g -> g.id().equals(id) && g.chain().size() == 1)) {
                    binding = new TailGroups.Binding(id, 1);
                }
                parts.put(b.name(), new Part("tail/" + id, driver, binding));
            } else if (ear != null) {
                parts.put(b.name(), new Part("ear/" + ear.name(), ear, null));
            } else if (hair != null) {
                // Hair counts as segmented when all of the following hold. Its parent is also
                // under a hair-named bone and is not named exactly "hair". Both bones have cubes.
                // Their pivots lie more than one unit apart (squared distance above 1). Segmented
                // hair is driven by its own root, and other hair follows the head.
                Bone parent = bones.get(hair.parent());
                boolean segmented = parent != null
                        && hair(parent, bones) != null
                        && !normal(parent.name()).equals("hair")
                        && !parent.cubes().isEmpty()
                        && !hair.cubes().isEmpty()
                        && new Vector3f(parent.pose().getPivotX(), parent.pose().getPivotY(), parent.pose().getPivotZ())
                        .distanceSquared(new Vector3f(hair.pose().getPivotX(), hair.pose().getPivotY(), hair.pose().getPivotZ())) > 1f;
                parts.put(b.name(), new Part("hair/" + (segmented ? hair.name() : head.name()), segmented ? hair : head, null));
            } else if (b == head) {
                parts.put(b.name(), new Part("scalp/" + head.name(), head, null));
            }
        }

        Map<String, GroomingTails.Frame> tailFrames = new HashMap<>();
        Map<String, Vector3f> tailRotations = new HashMap<>();
        for (TailGroups.Group group : groups) {
            Bone tailRoot = bones.get(group.id());
            if (tailRoot == null) {
                continue;
            }
            // The frame that the tail root's own transform is applied in. Tail rotations are
            // sampled in this frame.
            Matrix4f parent = matrix(tailRoot, bones, root.method_23760().method_23761(), false);
            ILocationBone pivot = tailRoot.pose();
            class_243 rootPoint = MaidSurfaceRenderSpace.world(matrix(tailRoot, bones, root.method_23760().method_23761(), true)
                    .transformPosition(new Vector3f(pivot.getPivotX(), pivot.getPivotY(), pivot.getPivotZ()).div(16f)));
            class_243 zero = MaidSurfaceRenderSpace.world(parent.transformPosition(new Vector3f()));
            class_243 xx = MaidSurfaceRenderSpace.world(parent.transformPosition(new Vector3f(1, 0, 0))).method_1020(zero);
            class_243 yy = MaidSurfaceRenderSpace.world(parent.transformPosition(new Vector3f(0, 1, 0))).method_1020(zero);
            class_243 zz = MaidSurfaceRenderSpace.world(parent.transformPosition(new Vector3f(0, 0, 1))).method_1020(zero);
            // Columns are the world images of that frame's unit axes. The inverse therefore maps a
            // world vector into the frame.
            Matrix3f denormalize = new Matrix3f((float) xx.field_1352, (float) xx.field_1351, (float) xx.field_1350,
                    (float) yy.field_1352, (float) yy.field_1351, (float) yy.field_1350,
                    (float) zz.field_1352, (float) zz.field_1351, (float) zz.field_1350);
            // A near-singular frame, such as one under a zero-scaled ancestor, has no usable
            // inverse, so the tail gets no frame or rotations.
            if (Math.abs(denormalize.determinant()) < 0.00000001) {
                continue;
            }
            int tailIndex = indices.getOrDefault(group.id(), -1);
            tailFrames.put("tail/" + group.id(), new GroomingTails.Frame(tailIndex, denormalize.invert(), rootPoint, flow(tailRoot, bindings.get(group.id()), layout, bones, root.method_23760().method_23761()).value));
            float[] sampledTail = GroomingTails.sample(m.method_5667(), tailIndex);
            for (String name : group.chain()) {
                Bone joint = bones.get(name);
                TailGroups.Binding binding = bindings.get(name);
                // Each rotation is an axis-angle vector whose length is the angle. It is carried
                // from the tail root's parent frame into the joint's own parent frame, and
                // normalize(angle) restores the original length.
                Vector3f rotation = GroomingTails.rotation(sampledTail, binding.segment());
                float angle = rotation.length();
                if (angle > 0.000001) {
                    new Matrix4f(matrix(joint, bones, root.method_23760().method_23761(), false))
                            .invert().mul(parent).transformDirection(rotation).normalize(angle);
                }
                tailRotations.put(name, rotation);
            }
        }
        // Rotations are applied only after all of them are computed, so every conversion above
        // used the same unrotated joint frames. Each one is premultiplied onto the current
        // rotation and converted back to angles.
        for (Map.Entry<String, Vector3f> entry : tailRotations.entrySet()) {
            Bone b = bones.get(entry.getKey());
            Vector3f r = entry.getValue();
            float angle = r.length();
            if (angle < 0.000001) {
                continue;
            }
            ILocationBone p = b.pose();
            org.joml.Quaternionf base = new org.joml.Quaternionf().rotationZYX(p.getRotationZ(), p.getRotationY(), p.getRotationX());
            b.rotation(angles(new org.joml.Quaternionf().rotationAxis(angle, new Vector3f(r).div(angle)).mul(base)));
        }
        GroomingPacket own = GroomingClient.own();
        // Frames are published only when this client's own session targets this maid.
        if (own != null && own.maid().equals(m.method_5667())) {
            GroomingTails.frames(tailFrames);
        }

        // Snapshots of every bone after tail rotation but before reactions. tailPath and the
        // surface references are measured against these.
        Map<String, Matrix4f> referenceMatrices = new HashMap<>();
        for (Bone b : bones.values()) {
            referenceMatrices.put(b.name(), worldMatrix(matrix(b, bones, root.method_23760().method_23761(), true), m.method_19538()));
        }
        Map<String, GroomingTailPath> paths = new HashMap<>();
        for (TailGroups.Group group : groups) {
            GroomingTailPath path = tailPath(group, bones, parts, referenceMatrices, m.method_19538());
            if (path != null) {
                paths.put(group.id(), path);
            }
        }

        Set<String> applied = new HashSet<>();
        // Ear targets are computed once per Frozen and per ear driver, and only after the pose is
        // captured, so they stay fixed for the session.
        if (!frozen.pose.isEmpty()) {
            for (Part part : parts.values()) {
                if (part.id.startsWith("ear/") && !frozen.ears.containsKey(part.driver.name())) {
                    frozen.ears.put(part.driver.name(), earTarget(part, head, parts, bones));
                }
            }
        }
        for (Part part : parts.values()) {
            Bone b = part.driver;
            // Many bones share one driver, and the applied set ensures each driver is rotated only
            // once.
            if (!applied.add(b.name()) || !movable(part) || frozen.pose.isEmpty()) {
                continue;
            }
            int index = indices.getOrDefault(b.name(), -1);
            Vector3f reaction = GroomingClient.reaction(m.method_5667(), index);
            if (part.binding != null) {
                TailGroups.Group group = groups.stream().filter(g -> g.id().equals(part.binding.tailId())).findFirst().orElse(null);
                if (group != null) {
                    for (String neighbor : group.chain()) {
                        TailGroups.Binding nb = bindings.get(neighbor);
                        // Chain neighbours one segment away add 22% of their own reaction, so
                        // adjacent tail joints move together.
                        if (Math.abs(nb.segment() - part.binding.segment()) == 1) {
                            reaction.add(GroomingClient.reaction(m.method_5667(), indices.getOrDefault(neighbor, -1)).mul(0.22f));
                        }
                    }
                }
            }
            ILocationBone pose = b.pose();
            org.joml.Quaternionf base = new org.joml.Quaternionf().rotationZYX(pose.getRotationZ(), pose.getRotationY(), pose.getRotationX());
            if (part.id.startsWith("ear/")) {
                org.joml.Quaternionf target = frozen.ears.get(b.name());
                // For ears, reaction.x clamped to [0, 1] is a blend weight toward the frozen
                // target. For example, 0.4 moves 40% of the way from the current rotation.
                float weight = Math.max(0f, Math.min(1f, reaction.x));
                if (target != null && weight > 0f) {
                    b.rotation(angles(base.slerp(target, weight)));
                }
                continue;
            }
            // The reaction vector's length is capped at 0.055 for the head and 0.52 otherwise. A
            // reaction of length 1.04 on a hair part is halved.
            float maximum = b == head ? 0.055f : 0.52f;
            if (reaction.length() > maximum) {
                reaction.normalize(maximum);
            }
            if (reaction.lengthSquared() > 0.00000001) {
                b.rotation(angles(new org.joml.Quaternionf().rotationXYZ(reaction.x, reaction.y, reaction.z).mul(base)));
            }
        }

        List<GroomingClient.Surface> surfaces = new ArrayList<>();
        for (Bone b : bones.values()) {
            // Bones whose names start with "ysmglow" are skipped, so they never produce surfaces.
            if (!shown(b, bones) || normal(b.name()).startsWith("ysmglow")) {
                continue;
            }
            Part part = parts.get(b.name());
            Bone driver = part == null ? b : part.driver;
            Matrix4f transform = matrix(b, bones, root.method_23760().method_23761(), true);
            Matrix4f parent = matrix(driver, bones, root.method_23760().method_23761(), false);
            // Flow follows the driver, not the bone, so every cube of a part reports the same
            // direction.
            class_243 direction = flow(driver, part == null ? null : part.binding, layout, bones, root.method_23760().method_23761()).value;
            Vector3f press = new Vector3f(1, 0, 0);
            GroomingClient.Reference reference = null;
            int tailIndex = part == null || part.binding == null ? -1 : indices.getOrDefault(part.binding.tailId(), -1);
            GroomingTailPath path = part == null || part.binding == null ? null : paths.get(part.binding.tailId());
            Matrix4f finalWorld = worldMatrix(transform, m.method_19538());
            // The reference maps a point from the bone's final world frame back into its frame
            // from before reactions. It is built only for tail parts whose group has a path and
            // whose final matrix is invertible.
            if (path != null && Math.abs(finalWorld.determinant()) > 0.00000001) {
                reference = new GroomingClient.Reference(path, new Matrix4f(referenceMatrices.get(b.name())).mul(finalWorld.invert()), m.method_19538());
            }
            for (Vector3f[] cube : b.cubes()) {
                class_243[] corners = new class_243[8];
                for (int k = 0; k < 8; k++) {
                    corners[k] = MaidSurfaceRenderSpace.world(transform.transformPosition(new Vector3f(cube[k])));
                }
                // One surface per cube. Its corners are in world space, and the parent matrix is
                // that of the driver's frame.
                surfaces.add(new GroomingClient.Surface(indices.getOrDefault(driver.name(), -1), part == null ? "" : part.id, b.name(), corners, parent, part != null && movable(part), direction, new Vector3f(press), tailIndex, reference));
            }
        }
        GroomingClient.capture(m, key, surfaces);
    }

    /**
     * Affine matrix whose columns are the world images of the rendered frame's unit axes. Its
     * translation is measured from origin rather than from the world's zero.
     */
    private static Matrix4f worldMatrix(Matrix4f rendered, class_243 origin) {
        class_243 zero = MaidSurfaceRenderSpace.world(rendered.transformPosition(new Vector3f()));
        class_243 x = MaidSurfaceRenderSpace.world(rendered.transformPosition(new Vector3f(1, 0, 0))).method_1020(zero);
        class_243 y = MaidSurfaceRenderSpace.world(rendered.transformPosition(new Vector3f(0, 1, 0))).method_1020(zero);
        class_243 z = MaidSurfaceRenderSpace.world(rendered.transformPosition(new Vector3f(0, 0, 1))).method_1020(zero);
        class_243 t = zero.method_1020(origin);
        return new Matrix4f((float) x.field_1352, (float) x.field_1351, (float) x.field_1350, 0,
                (float) y.field_1352, (float) y.field_1351, (float) y.field_1350, 0,
                (float) z.field_1352, (float) z.field_1351, (float) z.field_1350, 0,
                (float) t.field_1352, (float) t.field_1351, (float) t.field_1350, 1);
    }

    /**
     * Maps a local point with a matrix from worldMatrix and adds origin back to get a world
     * position.
     */
    private static class_243 point(Matrix4f transform, Vector3f p, class_243 origin) {
        Vector3f v = transform.transformPosition(new Vector3f(p));
        return origin.method_1031(v.x, v.y, v.z);
    }

    /**
     * World path for one tail: the pivots of its chain joints plus a tip point. Returns null in
     * five cases: a joint is hidden or missing, the chain skips a parent link, the last joint
     * drives no shown cubes, no clear direction is found, or the geometry reaches less than 0.015
     * past the last joint.
     */
    private static GroomingTailPath tailPath(TailGroups.Group group, Map<String, Bone> bones, Map<String, Part> parts,
                                             Map<String, Matrix4f> base, class_243 origin) {
        List<class_243> chain = new ArrayList<>();
        Bone last = null;
        for (String name : group.chain()) {
            Bone b = bones.get(name);
            if (b == null || !shown(b, bones)) {
                return null;
            }
            if (last != null && !b.parent().equals(last.name())) {
                return null;
            }
            ILocationBone pose = b.pose();
            chain.add(point(base.get(name), new Vector3f(pose.getPivotX(), pose.getPivotY(), pose.getPivotZ()).div(16f), origin));
            last = b;
        }
        if (last == null) {
            return null;
        }
        List<class_243> vertices = new ArrayList<>();
        List<Vector3f> local = new ArrayList<>();
        Matrix4f inverse = new Matrix4f(base.get(last.name())).invert();
        for (Bone b : bones.values()) {
            Part part = parts.get(b.name());
            // Only shown cubes whose part is this tail and whose driver is the chain's last joint
            // contribute to the tip.
            if (part == null || part.binding == null || !part.binding.tailId().equals(group.id())
                    || !part.driver.name().equals(last.name()) || !shown(b, bones)
                    || normal(b.name()).startsWith("ysmglow")) {
                continue;
            }
            for (Vector3f[] cube : b.cubes()) {
                for (Vector3f v : cube) {
                    vertices.add(point(base.get(b.name()), v, origin));
                    // The same corners are also expressed in the last joint's local frame, which
                    // the single-joint case measures.
                    local.add(new Matrix4f(inverse).mul(base.get(b.name())).transformPosition(new Vector3f(v)));
                }
            }
        }
        if (vertices.isEmpty()) {
            return null;
        }
        GroomingTailPath distinct = new GroomingTailPath(chain);
        class_243 end = chain.get(chain.size() - 1);
        class_243 direction;
        // With more than one distinct point, the direction runs from the second-to-last point to
        // the end.
        if (distinct.points.size() > 1) {
            direction = end.method_1020(distinct.points.get(distinct.points.size() - 2)).method_1029();
        } else {
            // Single-joint tail: infer the direction from the longest axis of its cubes
            Vector3f min = new Vector3f(Float.POSITIVE_INFINITY);
            Vector3f max = new Vector3f(Float.NEGATIVE_INFINITY);
            for (Vector3f v : local) {
                min.min(v);
                max.max(v);
            }
            Vector3f size = new Vector3f(max).sub(min);
            // Picks the largest box axis. Ties prefer x over y and y over z.
            int axis = size.x >= size.y && size.x >= size.z ? 0 : size.y >= size.z ? 1 : 2;
            float major = size.get(axis);
            float other = Math.max(size.get((axis + 1) % 3), size.get((axis + 2) % 3));
            ILocationBone pose = last.pose();
            Vector3f pivot = new Vector3f(pose.getPivotX(), pose.getPivotY(), pose.getPivotZ()).div(16f);
            double fraction = (pivot.get(axis) - min.get(axis)) / major;
            // Rejects boxes shorter than 0.025 on that axis or less than 1.5 times the next axis.
            // Also rejects a non-finite fraction and a pivot sitting between 30% and 70% along the
            // axis, because then neither end is clearly the tip.
            if (major < 0.025 || major < other * 1.5 || !Double.isFinite(fraction) || (fraction > 0.3 && fraction < 0.7)) {
                return null;
            }
            // A pivot near the low end points the tip toward +axis, and one near the high end
            // toward -axis. For example, length 0.4 with the pivot 0.05 above the minimum gives
            // fraction 0.125, so the tip is +axis.
            Vector3f axisVector = new Vector3f().setComponent(axis, fraction <= 0.3 ? 1 : -1);
            Vector3f v = base.get(last.name()).transformDirection(axisVector);
            direction = new class_243(v.x, v.y, v.z).method_1029();
        }
        double far = 0;
        for (class_243 v : vertices) {
            // far is the largest distance any corner reaches beyond the end along the direction.
            far = Math.max(far, v.method_1020(end).method_1026(direction));
        }
        if (far < 0.015) {
            return null;
        }
        class_243 sum = class_243.field_1353;
        int count = 0;
        for (class_243 v : vertices) {
            // Corners within 0.01 of the farthest reach are averaged, and the average becomes the
            // path's final point.
            if (v.method_1020(end).method_1026(direction) >= far - 0.01) {
                sum = sum.method_1019(v);
                count++;
            }
        }
        if (count == 0) {
            return null;
        }
        chain.add(sum.method_1021(1d / count));
        return new GroomingTailPath(chain);
    }

    /**
     * Non-tail parts always move. Tail parts move unless they are the chain's first joint.
     */
    private static boolean movable(Part p) {
        return p.binding == null || p.binding.segment() > 0;
    }

    /**
     * Inverse of rotationZYX(z, y, x): returns (x, y, z) so that rebuilding with rotationZYX gives
     * the same rotation. The Y sine is clamped to [-1, 1]. When its magnitude exceeds 0.999999, X
     * and Z cannot be separated, so X is set to 0 and Z is read from the rotation matrix.
     */
    private static Vector3f angles(org.joml.Quaternionf value) {
        org.joml.Quaternionf q = new org.joml.Quaternionf(value).normalize();
        double sine = Math.max(-1f, Math.min(1f, 2f * (q.w * q.y - q.z * q.x)));
        if (Math.abs(sine) > 0.999999) {
            Matrix3f matrix = new Matrix3f().set(q);
            return new Vector3f(0, (float) Math.copySign(Math.PI / 2, sine), (float) Math.atan2(-matrix.m10(), matrix.m11()));
        }
        return new Vector3f(
                (float) Math.atan2(2f * (q.w * q.x + q.y * q.z), 1f - 2f * (q.x * q.x + q.y * q.y)),
                (float) Math.asin(sine),
                (float) Math.atan2(2f * (q.w * q.z + q.x * q.y), 1f - 2f * (q.y * q.y + q.z * q.z)));
    }

    /**
     * Rotation an ear should blend toward. "leftear" and "rightear" with one particular bind pose
     * (checked within 0.15 rad) get fixed offsets mirrored by side in Y and Z. Every other ear is
     * turned from its tip direction toward a head-relative direction. All geometry is measured
     * with an identity root.
     */
    private static org.joml.Quaternionf earTarget(Part part, Bone head, Map<String, Part> parts,
                                                  Map<String, Bone> bones) {
        Bone b = part.driver;
        Vector3f bind = b.bind();
        String name = normal(b.name());
        // Degrees-to-radians factor.
        float rad = 0.017453292f;
        boolean left = name.equals("leftear");
        boolean right = name.equals("rightear");
        if (left || right) {
            // Ears matching this known bind pose use a fixed folded-back offset
            if (Math.abs(bind.x - (-175.69557f) * rad) < 0.15f
                    && Math.abs(Math.abs(bind.z) - 115.5836f * rad) < 0.15f) {
                Vector3f target = new Vector3f(bind).add(40.6386f * rad,
                        (left ? 1 : -1) * 28.2035f * rad, (left ? 1 : -1) * 30.4078f * rad);
                return new org.joml.Quaternionf().rotationZYX(target.z, target.y, target.x);
            }
        }
        ILocationBone pose = b.pose();
        org.joml.Quaternionf base = new org.joml.Quaternionf().rotationZYX(pose.getRotationZ(), pose.getRotationY(), pose.getRotationX());
        Matrix4f parent = matrix(b, bones, new Matrix4f(), false);
        Matrix4f inverse = new Matrix4f(parent).invert();
        Vector3f root = matrix(b, bones, new Matrix4f(), true).transformPosition(
                new Vector3f(pose.getPivotX(), pose.getPivotY(), pose.getPivotZ()).div(16f));
        Vector3f tip = new Vector3f(root);
        float far = 0;
        // The tip is the cube corner of this ear part that lies farthest from the ear's pivot.
        for (Bone child : bones.values()) {
            if (!parts.containsKey(child.name()) || !parts.get(child.name()).id.equals(part.id)) {
                continue;
            }
            Matrix4f transform = matrix(child, bones, new Matrix4f(), true);
            for (Vector3f[] cube : child.cubes()) {
                for (Vector3f v : cube) {
                    Vector3f point = transform.transformPosition(new Vector3f(v));
                    float d = point.distanceSquared(root);
                    if (d > far) {
                        tip.set(point);
                        far = d;
                    }
                }
            }
        }
        // Without geometry away from the pivot there is no tip direction, so the ear keeps its
        // current rotation.
        if (far < 0.000001) {
            return base;
        }
        // Rotate the ear tip toward a direction behind and below the head, at most 55 degrees
        Vector3f from = inverse.transformDirection(tip.sub(root)).normalize();
        Vector3f toward = inverse.transformDirection(matrix(head, bones, new Matrix4f(), true)
                .transformDirection(new Vector3f(0, -0.35f, -1))).normalize();
        float angle = (float) Math.acos(Math.max(-1f, Math.min(1f, from.dot(toward))));
        Vector3f axis = from.cross(toward);
        // Parallel or opposite directions give no rotation axis, so the current rotation is kept.
        if (axis.lengthSquared() < 0.0000001) {
            return base;
        }
        return new org.joml.Quaternionf().rotationAxis(Math.min(angle, 55f * rad), axis.normalize()).mul(base);
    }

    /**
     * Wraps one normalized world direction.
     */
    private record Vec3Flow(class_243 value) {
    }

    /**
     * Direction a part flows in, taken between two pivots. For a tail joint it runs toward the
     * next joint in the chain, and for the last joint it runs from the previous joint. A bone
     * missing from the chain gets index -1 and so points toward the first joint. Non-tail parts
     * point from the pivot toward two units lower on the bone's model Y axis.
     */
    private static Vec3Flow flow(Bone b, TailGroups.Binding binding, TailGroups.Layout layout, Map<String, Bone> bones, Matrix4f root) {
        Bone start = b;
        Bone end = null;
        if (binding != null) {
            TailGroups.Group group = layout.groups().stream()
                    .filter(g -> g.id().equals(binding.tailId()))
                    .findFirst()
                    .orElse(null);
            if (group != null) {
                int at = group.chain().indexOf(b.name());
                if (at + 1 < group.chain().size()) {
                    end = bones.get(group.chain().get(at + 1));
                } else if (at > 0) {
                    start = bones.get(group.chain().get(at - 1));
                    end = b;
                }
            }
        }
        if (end == null) {
            end = b;
        }
        Vector3f a = matrix(start, bones, root, true).transformPosition(new Vector3f(start.pose().getPivotX(), start.pose().getPivotY(), start.pose().getPivotZ()).div(16f));
        Vector3f z = matrix(end, bones, root, true).transformPosition(new Vector3f(end.pose().getPivotX(), end.pose().getPivotY() - (binding == null ? 2 : 0), end.pose().getPivotZ()).div(16f));
        // Coinciding pivots, for example a one-joint tail, fall back to the bone's cube corner
        // farthest from its own pivot.
        if (a.distanceSquared(z) < 0.00000001) {
            Vector3f pivot = new Vector3f(b.pose().getPivotX(), b.pose().getPivotY(), b.pose().getPivotZ()).div(16f);
            Vector3f tip = new Vector3f(pivot);
            float far = 0;
            for (Vector3f[] cube : b.cubes()) {
                for (Vector3f corner : cube) {
                    float d = corner.distanceSquared(pivot);
                    if (d > far) {
                        tip.set(corner);
                        far = d;
                    }
                }
            }
            z = matrix(b, bones, root, true).transformPosition(tip);
        }
        return new Vec3Flow(MaidSurfaceRenderSpace.world(z).method_1020(MaidSurfaceRenderSpace.world(a)).method_1029());
    }
}
