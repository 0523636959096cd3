/*
 * Finds the top of a maid's head during rendering and passes a world-space anchor point and a size
 * to MoodVisualClient.capture. It works for the TLM GeckoLib model (gecko) and for the YSM model,
 * which it reads through reflection (ysm). Each backend builds one layout per model instance: the
 * head bone chosen by locator or by name, the bone chain from root to that bone, and the head's
 * model-space bounding box. Layouts are cached in weak maps and rebuilt when the bone map or chain
 * changes. Each frame, reset copies the caller's pose into WORK, each chain bone's transform is
 * applied root-first, and publish turns the transformed box into the anchor; WORK, POINT and AXIS
 * are shared scratch objects, so these steps must not interleave between calls.
 */
package com.github.QuadaNo.moreanimation.moodvfx.client;

import com.github.QuadaNo.moreanimation.client.MaidSurfaceRenderSpace;
import com.github.QuadaNo.moreanimation.compat.ysm.YsmInteractionAccess;
import com.github.QuadaNo.moreanimation.groom.GroomingYsm;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.processor.ILocationBone;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.animated.AnimatedGeoBone;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.animated.AnimatedGeoModel;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.animated.ILocationModel;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.render.built.GeoBone;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.render.built.GeoMesh;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.util.RenderUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_243;
import net.minecraft.class_4587;
import net.minecraft.class_4597;

import org.apache.logging.log4j.LogManager;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class MoodHeadAnchors {
    /**
     * MAX_LAYOUTS caps each cache, and reaching it clears the whole map rather than evicting one
     * entry. MAX_CHAIN bounds every parent walk so a cyclic or very deep hierarchy still ends, and
     * MAX_BONES skips models too large to scan.
     */
    private static final int MAX_LAYOUTS = 128;
    private static final int MAX_CHAIN = 64;
    private static final int MAX_BONES = 8192;
    /**
     * Weak keys let a cached layout disappear once its model object is no longer referenced
     * elsewhere.
     */
    private static final Map<AnimatedGeoModel,GeckoLayout> GECKO = new WeakHashMap<>();
    private static final Map<Object,YsmLayout> YSM = new WeakHashMap<>();
    private static final class_4587 WORK = new class_4587();
    private static final Vector3f POINT = new Vector3f();
    private static final Vector3f AXIS = new Vector3f();
    /**
     * Reflective handles copied from YsmInteractionAccess by initializeYsm; entity also serves as
     * the has-been-initialized flag.
     */
    private static Method entity;
    private static Method model;
    private static Method bones;
    private static Method name;
    private static Method headLocator;
    private static Method locate;
    private static Method hidden;
    private static Method childrenHidden;
    /**
     * Set by any failure in ysm, after which all YSM sampling is skipped until clear resets it.
     */
    private static boolean ysmUnavailable;

    private MoodHeadAnchors() {
    }
    /**
     * Drops every cached layout and re-enables YSM sampling after a failure; the reflective
     * handles are kept.
     */
    public static void clear() {
        GECKO.clear();
        YSM.clear();
        ysmUnavailable = false;
    }
    /**
     * Skips YSM maids, which ysm handles. A cached layout is reused only while the model's
     * geoModel and bone map are the same objects and each chain bone is still the one stored under
     * its name. Nothing is published if a bone has degenerate scale, an ancestor hides its
     * children, or the head bone or its cubes are hidden.
     */
    public static void gecko(EntityMaid maid, AnimatedGeoModel current, class_4587 rendered,
                             class_4597 buffers) {
        if (maid.isYsmModel() || current == null || !MoodVisualClient.wantsAnchors(maid, buffers)) {
            return;
        }
        MoodVisualClient.captureMissing(maid);
        GeckoLayout layout = GECKO.get(current);
        if (layout == null || layout.revision != current.geoModel() || layout.source != current.bones()
                || !current(layout, current)) {
            layout = geckoLayout(current);
            if (GECKO.size() >= MAX_LAYOUTS) {
                GECKO.clear();
            }
            GECKO.put(current, layout);
        }
        // An empty layout marks a model with no usable head, and it stays cached so the search is
        // not repeated every frame.
        if (layout.top == null || layout.chain.isEmpty()) {
            return;
        }
        // Bone transforms are applied root-first on a copy of the caller's pose, so the final
        // matrix maps head-model space into render space.
        reset(rendered);
        for (int i = 0;i < layout.chain.size();i++) {
            AnimatedGeoBone bone = layout.chain.get(i);
            boolean last = i == layout.chain.size() - 1;
            if (!scaleValid(bone) || !last && bone.childBonesAreHiddenToo() ||
                    last && (bone.isHidden() || bone.cubesAreHidden())) return;
            RenderUtils.prepMatrixForBone(WORK, bone);
        }
        publish(maid, layout.top, "tlm");
    }
    /**
     * True while each chain bone is still the instance the bone map holds under its name, which
     * catches a bone being replaced inside an unchanged map.
     */
    private static boolean current(GeckoLayout layout, AnimatedGeoModel model) {
        for (AnimatedGeoBone node : layout.chain) {
            if (model.bones().get(node.getName()) != node) return false;
        }
        return true;
    }
    /**
     * Takes the head from the last entry of headBones, or else by name through headPriority. If
     * the head has no usable cubes, its widest head-named descendant is used. Too many bones, no
     * head, a parent missing from the map, a cycle or a chain longer than MAX_CHAIN each give an
     * empty layout with null bounds.
     */
    private static GeckoLayout geckoLayout(AnimatedGeoModel model) {
        Map<String,AnimatedGeoBone> source = model.bones();
        if (source.size() > MAX_BONES) return new GeckoLayout(model.geoModel(),source,List.of(),null);
        AnimatedGeoBone head = null;
        if (!model.headBones().isEmpty()) head = (AnimatedGeoBone) model.headBones().get(model.headBones().size() - 1);
        if (head == null) {
            // Only a strictly lower priority replaces the current pick, so on a tie the first bone
            // in map iteration order wins, and names scoring 100 are never picked.
            for (AnimatedGeoBone bone : source.values()) {
                if (headPriority(bone.getName()) < (head == null ? 100 : headPriority(head.getName()))) head = bone;
            }
        }
        if (head == null) return new GeckoLayout(model.geoModel(),source,List.of(),null);
        AnimatedGeoBone chosen = head;
        Bounds top = geckoBounds(head);
        // Head bone without usable cubes: take the widest head-like descendant instead
        if (top == null) {
            for (AnimatedGeoBone candidate : source.values()) {
                if (headPriority(candidate.getName()) < 100 && descendant(candidate,head)) {
                    Bounds bounds = geckoBounds(candidate);
                    if (bounds != null && (top == null || bounds.width() > top.width())) {
                        chosen = candidate;
                        top = bounds;
                    }
                }
            }
        }
        // Walks parents from the chosen bone and pushes each one to the front, so the list ends
        // root-first with the chosen bone last.
        LinkedList<AnimatedGeoBone> chain = new LinkedList<>();
        GeoBone raw = chosen.geoBone();
        while (raw != null && chain.size() < MAX_CHAIN) {
            AnimatedGeoBone animated = source.get(raw.name());
            if (animated == null || chain.contains(animated)) {
                return new GeckoLayout(model.geoModel(),source,List.of(),null);
            }
            chain.addFirst(animated);
            raw = raw.parent();
        }
        // A non-null parent here means the walk stopped at MAX_CHAIN, so the chain never reached
        // the root.
        if (raw != null) return new GeckoLayout(model.geoModel(),source,List.of(),null);
        return new GeckoLayout(model.geoModel(),source,List.copyOf(chain),top);
    }
    /**
     * Counts the head itself as a descendant at depth 0 and walks at most MAX_CHAIN parents.
     */
    private static boolean descendant(AnimatedGeoBone candidate, AnimatedGeoBone head) {
        GeoBone raw = candidate.geoBone();
        for (int depth = 0;raw != null && depth < MAX_CHAIN;depth++, raw = raw.parent()) {
            if (raw == head.geoBone()) return true;
        }
        return false;
    }
    /**
     * Each cube is an origin plus three edge vectors, and corner bits 1, 2 and 4 select dx, dy and
     * dz; corner 5, for example, is position + dx + dz. A mesh with no cubes or more than 512
     * gives null, as does any non-finite corner.
     */
    private static Bounds geckoBounds(AnimatedGeoBone bone) {
        GeoMesh mesh = bone.geoBone().cubes();
        if (mesh.getCubeCount() == 0 || mesh.getCubeCount() > 512) return null;
        Vector3f min = new Vector3f(Float.POSITIVE_INFINITY);
        Vector3f max = new Vector3f(Float.NEGATIVE_INFINITY);
        Vector3f p = new Vector3f();
        for (int cube = 0;cube < mesh.getCubeCount();cube++) {
            for (int corner = 0;corner < 8;corner++) {
                p.set(mesh.position(cube));
                if ((corner & 1) != 0) p.add(mesh.dx(cube));
                if ((corner & 2) != 0) p.add(mesh.dy(cube));
                if ((corner & 4) != 0) p.add(mesh.dz(cube));
                if (!p.isFinite()) return null;
                min.min(p);
                max.max(p);
            }
        }
        return bounds(min,max);
    }
    /**
     * Reads the entity, model, bone map and head locator reflectively, with the runtime model as
     * the cache key. A layout is rebuilt when the bone map or locator object, the map size, the
     * model id or any chain bone changes. Reflection or linkage errors, and any other exception
     * while sampling, set ysmUnavailable so later calls return at once.
     */
    public static void ysm(Object animatable, class_4587 rendered, class_4597 buffers) {
        if (ysmUnavailable || !MoodVisualClient.hasStates() || !MaidSurfaceRenderSpace.worldPass()) return;
        try {
            initializeYsm();
            Object actual = entity.invoke(animatable);
            if (!(actual instanceof EntityMaid maid) || !maid.isYsmModel()) return;
            if (!MoodVisualClient.wantsAnchors(maid, buffers)) return;
            MoodVisualClient.captureMissing(maid);
            Object runtime = model.invoke(animatable);
            if (runtime == null) return;
            Map<?,?> source = (Map<?,?>)bones.invoke(runtime);
            Object locator = headLocator.invoke(runtime);
            YsmLayout layout = YSM.get(runtime);
            if (layout == null || layout.source != source || layout.size != source.size() ||
                    layout.locator != locator || !layout.modelId.equals(maid.getYsmModelId()) ||
                    !current(layout,source)) {
                // A failed build is cached as an empty layout and logged only at debug level, so
                // it is not retried until that layout is invalidated.
                try {
                    layout = ysmLayout(runtime,source,locator,maid.getYsmModelId());
                } catch (Exception ex) {
                    layout = new YsmLayout(source,source.size(),maid.getYsmModelId(),locator,List.of(),null);
                    LogManager.getLogger().debug(
                            "情绪特效无法读取模型 {} 的头部几何，使用实体高度",
                            maid.getYsmModelId(),ex);
                }
                if (YSM.size() >= MAX_LAYOUTS) YSM.clear();
                YSM.put(runtime,layout);
            }
            if (layout.top == null || layout.chain.isEmpty()) return;
            reset(rendered);
            for (int i = 0;i < layout.chain.size();i++) {
                Node node = layout.chain.get(i);
                boolean last = i == layout.chain.size() - 1;
                // Same checks as gecko, but visibility is read reflectively from the raw bone
                // while the transform uses its ILocationBone pose.
                if (!scaleValid(node.pose) || !last && (boolean)childrenHidden.invoke(node.raw) ||
                        last && (boolean)hidden.invoke(node.raw)) return;
                RenderUtils.prepMatrixForBone(WORK,node.pose);
            }
            publish(maid,layout.top,"ysm");
        } catch (ReflectiveOperationException | LinkageError ex) {
            ysmUnavailable = true;
            LogManager.getLogger().warn("情绪特效的 YSM 头部采样不可用，改用实体高度且保留原动画",ex);
        } catch (Exception ex) {
            ysmUnavailable = true;
            LogManager.getLogger().warn("情绪特效的头部几何不可用，改用实体高度且保留原动画",ex);
        }
    }
    /**
     * Does its work once, because later calls return as soon as entity is set. If
     * YsmInteractionAccess.initialize throws, entity stays null and ysm marks YSM unavailable.
     */
    private static void initializeYsm() throws ReflectiveOperationException {
        if (entity != null) return;
        YsmInteractionAccess.initialize();
        entity = YsmInteractionAccess.entity;
        model = YsmInteractionAccess.model;
        bones = YsmInteractionAccess.bones;
        name = YsmInteractionAccess.name;
        headLocator = YsmInteractionAccess.locator;
        locate = YsmInteractionAccess.location;
        hidden = YsmInteractionAccess.hidden;
        childrenHidden = YsmInteractionAccess.childrenHidden;
    }
    /**
     * Compares by identity against the raw bone stored under each node's original map key.
     */
    private static boolean current(YsmLayout layout, Map<?,?> source) {
        for (Node node : layout.chain) {
            if (source.get(node.key) != node.raw) return false;
        }
        return true;
    }
    /**
     * Only bones whose located pose is an ILocationBone are considered. The three maps link names,
     * nodes and poses; names is identity-keyed so that poses from the locator's head list map back
     * to names by instance. Geometry comes from GroomingYsm.blanketGeometry, and a null result
     * gives an empty layout.
     */
    private static YsmLayout ysmLayout(Object runtime, Map<?,?> source, Object locator, String modelId)
            throws Exception {
        if (source.size() > MAX_BONES) return new YsmLayout(source,source.size(),modelId,locator,List.of(),null);
        Map<String,Node> named = new HashMap<>();
        Map<String,ILocationBone> poses = new HashMap<>();
        Map<ILocationBone,String> names = new IdentityHashMap<>();
        for (Map.Entry<?,?> entry : source.entrySet()) {
            Object raw = entry.getValue();
            String boneName = (String)name.invoke(raw);
            Object located = locate.invoke(raw);
            if (!(located instanceof ILocationBone pose)) continue;
            named.put(boneName,new Node(entry.getKey(),raw,pose));
            poses.put(boneName,pose);
            names.put(pose,boneName);
        }
        List<? extends ILocationBone> headChain = locator instanceof ILocationModel loc
                ? loc.headBones()
                : List.of();
        String head = headChain.isEmpty() ? null : names.get(headChain.get(headChain.size() - 1));
        if (head == null) {
            for (String candidate : named.keySet()) {
                if (headPriority(candidate) < (head == null ? 100 : headPriority(head))) head = candidate;
            }
        }
        if (head == null) return new YsmLayout(source,source.size(),modelId,locator,List.of(),null);
        Map<String,GroomingYsm.Shape> geometry = GroomingYsm.blanketGeometry(modelId,poses);
        if (geometry == null) return new YsmLayout(source,source.size(),modelId,locator,List.of(),null);
        String chosen = head;
        Bounds top = ysmBounds(geometry.get(head));
        // Head bone without usable cubes: take the widest head-like descendant instead
        if (top == null) {
            for (GroomingYsm.Shape candidate : geometry.values()) {
                if (!named.containsKey(candidate.name()) || headPriority(candidate.name()) >= 100 ||
                        !descendant(candidate.name(),head,geometry)) continue;
                Bounds bounds = ysmBounds(candidate);
                if (bounds != null && (top == null || bounds.width() > top.width())) {
                    chosen = candidate.name();
                    top = bounds;
                }
            }
        }
        List<Node> chain = new ArrayList<>();
        // When the locator's head is kept, its head-bone list becomes the chain directly, with the
        // head last, and every pose in it must map to a known node.
        if (chosen.equals(head) && !headChain.isEmpty()) {
            for (ILocationBone pose : headChain) {
                Node node = named.get(names.get(pose));
                if (node == null || chain.size() >= MAX_CHAIN) {
                    return new YsmLayout(source,source.size(),modelId,locator,List.of(),null);
                }
                chain.add(node);
            }
        } else {
            // Otherwise the walk follows the geometry's parent names root-first until a parent
            // name is empty. A missing node or shape, a repeated node or more than MAX_CHAIN
            // levels gives an empty layout.
            LinkedList<Node> parents = new LinkedList<>();
            String current = chosen;
            while (!current.isEmpty() && parents.size() < MAX_CHAIN) {
                Node node = named.get(current);
                GroomingYsm.Shape shape = geometry.get(current);
                if (node == null || shape == null || parents.contains(node)) {
                    return new YsmLayout(source,source.size(),modelId,locator,List.of(),null);
                }
                parents.addFirst(node);
                current = shape.parent();
            }
            if (!current.isEmpty()) return new YsmLayout(source,source.size(),modelId,locator,List.of(),null);
            chain.addAll(parents);
        }
        return new YsmLayout(source,source.size(),modelId,locator,List.copyOf(chain),top);
    }
    /**
     * Name-based form of the descendant check: follows geometry parent names for up to MAX_CHAIN
     * steps and stops at an empty name or an unknown shape.
     */
    private static boolean descendant(String candidate, String head, Map<String,GroomingYsm.Shape> geometry) {
        int depth = 0;
        while (depth < MAX_CHAIN && !candidate.isEmpty()) {
            if (candidate.equals(head)) return true;
            GroomingYsm.Shape shape = geometry.get(candidate);
            if (shape == null) return false;
            candidate = shape.parent();
            depth++;
        }
        return false;
    }
    /**
     * Cubes arrive as arrays of points, so each point simply widens the box; no cubes, more than
     * 512 cubes or a non-finite point gives null.
     */
    private static Bounds ysmBounds(GroomingYsm.Shape shape) {
        if (shape == null || shape.cubes().isEmpty() || shape.cubes().size() > 512) return null;
        Vector3f min = new Vector3f(Float.POSITIVE_INFINITY);
        Vector3f max = new Vector3f(Float.NEGATIVE_INFINITY);
        for (Vector3f[] cube : shape.cubes()) {
            for (Vector3f p : cube) {
                if (!p.isFinite()) return null;
                min.min(p);
                max.max(p);
            }
        }
        return bounds(min,max);
    }
    /**
     * Rejects boxes whose width or height is under 0.02 or over 4.0 model units, and depth is not
     * limited. For example, min (0,0,0) and max (0.5,0.5,0.5) pass with width 0.5.
     */
    private static Bounds bounds(Vector3f min, Vector3f max) {
        float width = max.x - min.x;
        float height = max.y - min.y;
        if (!min.isFinite() || !max.isFinite() || width < 0.02F || height < 0.02F ||
                width > 4.0F || height > 4.0F) return null;
        return new Bounds(min.x,min.y,min.z,max.x,max.y,max.z);
    }
    /**
     * Lowercases the name and strips underscores, hyphens and spaces before matching, so
     * "Head_Base" becomes "headbase" and scores 4; lower is better, and 100 means not a head name.
     */
    private static int headPriority(String name) {
        String n = name.toLowerCase(Locale.ROOT).replace("_","").replace("-","").replace(" ","");
        return switch (n) {
            case "head" -> 0;
            case "mhead" -> 1;
            case "allhead" -> 2;
            case "head2" -> 3;
            case "headbase" -> 4;
            case "face" -> 5;
            default -> 100;
        };
    }
    /**
     * Rejects a bone whose scale product is non-finite or no larger than 1e-8 in magnitude, such
     * as scales 1, 1, 0 or three scales of 0.001 (product 1e-9).
     */
    private static boolean scaleValid(ILocationBone bone) {
        float volume = bone.getScaleX() * bone.getScaleY() * bone.getScaleZ();
        return Float.isFinite(volume) && Math.abs(volume) > 1.0E-8F;
    }
    /**
     * Copies both the position and normal matrices of the caller's current pose entry into WORK,
     * replacing whatever the previous call left there.
     */
    private static void reset(class_4587 rendered) {
        WORK.method_23760().method_23761().set(rendered.method_23760().method_23761());
        WORK.method_23760().method_23762().set(rendered.method_23760().method_23762());
    }
    /**
     * Measures the box width after transformation by sending (width,0,0) through the matrix as a
     * direction, and requires it to lie in 0.025 to 6.0. The size passed on is width / 0.32
     * clamped to 0.5 to 1.8, so 0.4 gives 1.25, 0.1 gives 0.5 and 0.8 gives 1.8. Anchors more than
     * 8 blocks from the maid (squared distance over 64) are dropped.
     */
    private static void publish(EntityMaid maid, Bounds top, String backend) {
        Matrix4f matrix = WORK.method_23760().method_23761();
        if (!matrix.isFinite()) return;
        float width = matrix.transformDirection(AXIS.set(top.width(),0,0)).length();
        if (!Float.isFinite(width) || width < 0.025F || width > 6.0F) return;
        class_243 center = MaidSurfaceRenderSpace.world(matrix.transformPosition(POINT.set(
                (top.minX + top.maxX) * 0.5F,(top.minY + top.maxY) * 0.5F,(top.minZ + top.maxZ) * 0.5F)));
        // Anchor sits at the box centre horizontally and at its highest transformed corner
        double highest = Double.NEGATIVE_INFINITY;
        for (int corner = 0;corner < 8;corner++) {
            class_243 point = MaidSurfaceRenderSpace.world(matrix.transformPosition(POINT.set(
                    (corner & 1) == 0 ? top.minX : top.maxX,
                    (corner & 2) == 0 ? top.minY : top.maxY,
                    (corner & 4) == 0 ? top.minZ : top.maxZ)));
            // Summing the three coordinates catches a NaN or infinity in any of them with one
            // test.
            if (!Double.isFinite(point.field_1352 + point.field_1351 + point.field_1350)) return;
            highest = Math.max(highest,point.field_1351);
        }
        class_243 world = new class_243(center.field_1352,highest,center.field_1350);
        if (!Double.isFinite(world.field_1352 + world.field_1351 + world.field_1350) ||
                world.method_1025(maid.method_19538()) > 64.0D) return;
        MoodVisualClient.capture(maid,world,Math.max(0.5F,Math.min(1.8F,width / 0.32F)),backend);
    }
    /**
     * Model-space head box, whose width is measured along X only.
     */
    private record Bounds(float minX,float minY,float minZ,float maxX,float maxY,float maxZ) {
        float width() {
            return maxX - minX;
        }
    }
    /**
     * revision and source hold the model's geoModel and bone map objects, which are compared by
     * identity to detect a change.
     */
    private record GeckoLayout(Object revision,Object source,List<AnimatedGeoBone> chain,Bounds top) {
    }
    /**
     * key is the bone map key, raw the YSM bone object, and pose its located transform.
     */
    private record Node(Object key,Object raw,ILocationBone pose) {
    }
    /**
     * An empty chain with a null top records a model that has no usable head.
     */
    private record YsmLayout(Object source,int size,String modelId,Object locator,List<Node> chain,
                             Bounds top) {
    }
}
