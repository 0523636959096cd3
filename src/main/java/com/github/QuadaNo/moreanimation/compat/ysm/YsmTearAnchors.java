/*
 * For a maid drawn with a YSM model, this finds the chain of bones that leads to the head and
 * passes a head-pivot matrix to tear capture and face-cake capture. The reflective handles are
 * copied from YsmInteractionAccess on first use. layout builds a per-runtime index of the bone map
 * and the head chain, with geometry from YsmTearProfiles, and rebuilds it when a fingerprint no
 * longer matches. capture applies the chain's transforms to a shared scratch stack that starts
 * from the rendered pose. Errors set flags that stay set and turn the feature off until clear().
 */
package com.github.QuadaNo.moreanimation.compat.ysm;

import com.github.QuadaNo.moreanimation.client.tears.LocalTears;
import com.github.QuadaNo.moreanimation.client.tears.TearProfile;
import com.github.QuadaNo.moreanimation.facecake.FaceCakeClient;
import com.github.QuadaNo.moreanimation.facecake.FaceCakeRenderer;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.processor.ILocationBone;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.animated.ILocationModel;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.util.RenderUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_4587;
import net.minecraft.class_4597;

import org.apache.logging.log4j.LogManager;

public final class YsmTearAnchors {
    /**
     * These are reflective handles. entity being non-null also shows that initialize has finished,
     * which both initialize and drawAttachment check.
     */
    private static Method entity;
    private static Method model;
    private static Method bones;
    private static Method name;
    private static Method location;
    private static Method locate;
    private static Method hidden;
    private static Method childrenHidden;
    /**
     * Set by any error in capture. While it is set, capture and drawAttachment return at once,
     * until clear().
     */
    private static boolean failed;
    /**
     * Set only by drawAttachment errors, so cake drawing stops while capture keeps working.
     */
    private static boolean attachmentFailed;
    /**
     * pose is the located view, used for transforms and pivots. raw is the original map value,
     * passed to the hidden checks.
     */
    private record Node(ILocationBone pose, Object raw) {
    }

    /**
     * boneMap identity, count, modelId and the Head entry (revisionKey to revision) together form
     * the fingerprint checked before the cached layout is reused.
     */
    private record Layout(Object boneMap, int count, String modelId, List<Node> chain, ILocationBone head,
                          Object revision, Object revisionKey, TearProfile.Geometry geometry) {
    }

    /**
     * Weak keys let runtimes that are no longer referenced drop out. layout also caps the map at
     * 128 entries.
     */
    private static final Map<Object, Layout> LAYOUTS = new WeakHashMap<>();
    /**
     * One scratch stack shared by every capture. Its top pose is overwritten before use, so values
     * from earlier frames never carry over.
     */
    private static final class_4587 WORK = new class_4587();

    /**
     * Resets both failure flags and both caches. The reflective handles are kept, so initialize
     * does not run again.
     */
    public static void clear() {
        failed = false;
        attachmentFailed = false;
        LAYOUTS.clear();
        YsmTearProfiles.clear();
    }

    private static void initialize() throws ReflectiveOperationException {
        if (entity != null) {
            return;
        }
        // If this throws, entity stays null and the handles are retried on a later call once
        // failed has been cleared.
        YsmInteractionAccess.initialize();
        entity = YsmInteractionAccess.entity;
        model = YsmInteractionAccess.model;
        bones = YsmInteractionAccess.bones;
        name = YsmInteractionAccess.name;
        hidden = YsmInteractionAccess.hidden;
        childrenHidden = YsmInteractionAccess.childrenHidden;
        // locate is applied to each raw bone to get its ILocationBone. location is applied to the
        // runtime to get its ILocationModel.
        locate = YsmInteractionAccess.location;
        location = YsmInteractionAccess.locator;
    }

    private static Layout layout(Object runtime, Map<?, ?> source, String modelId)
            throws ReflectiveOperationException {
        var cached = LAYOUTS.get(runtime);
        // 除指纹外，还校验 Head 对应的数据条目仍是创建布局时的那个对象。
        if (cached == null || cached.boneMap != source || cached.count != source.size() || !cached.modelId.equals(modelId)
                || (cached.revisionKey != null && source.get(cached.revisionKey) != cached.revision)) {
            // Each bone is indexed three ways: name to pose for geometry matching, pose to raw for
            // hidden checks, and pose to name to test the chain's last bone. With duplicate names,
            // the later entry wins in poses.
            var poses = new HashMap<String, ILocationBone>();
            var originals = new IdentityHashMap<ILocationBone, Object>();
            var names = new IdentityHashMap<ILocationBone, String>();
            Object revisionKey = null;
            for (var entry : source.entrySet()) {
                var raw = entry.getValue();
                var boneName = (String) name.invoke(raw);
                var pose = (ILocationBone) locate.invoke(raw);
                poses.put(boneName, pose);
                originals.put(pose, raw);
                names.put(pose, boneName);
                // The map key of the Head entry is kept so the fingerprint can later check that
                // this key still maps to the same object.
                if (boneName.equals("Head")) {
                    revisionKey = entry.getKey();
                }
            }
            // revision is the raw object of the Head bone, or null when the model has no Head.
            var revision = originals.get(poses.get("Head"));
            var geometry = YsmTearProfiles.geometry(runtime, revision, modelId, poses);
            var originalChain = ((ILocationModel) location.invoke(runtime)).headBones();
            // The head named by the tear profile comes first, then the face profile's head; with
            // neither, it is the empty string.
            var headName = geometry.tears() != null ? geometry.tears().head()
                    : geometry.face() != null ? geometry.face().head() : "";
            // Face geometry is dropped when it names a different head than the tears do, because
            // the single chain reaches only one head.
            if (geometry.face() != null && !geometry.face().head().equals(headName)) {
                geometry = new TearProfile.Geometry(geometry.tears(), null);
            }
            var chain = new ArrayList<Node>();
            // The chain is kept only when headBones ends at the chosen head. If any bone in it has
            // no raw entry, the whole chain is discarded, so a partial chain is never used.
            if (!originalChain.isEmpty() && headName.equals(names.get(originalChain.get(originalChain.size() - 1)))) {
                for (var pose : originalChain) {
                    var raw = originals.get(pose);
                    if (raw == null) {
                        chain.clear();
                        break;
                    }
                    chain.add(new Node(pose, raw));
                }
            }
            cached = new Layout(source, source.size(), modelId, List.copyOf(chain),
                    poses.get(headName), revision, revisionKey, geometry);
            // Once 128 runtimes are cached, the whole cache is dropped instead of evicting single
            // entries.
            if (LAYOUTS.size() >= 128) {
                LAYOUTS.clear();
            }
            LAYOUTS.put(runtime, cached);
        }
        return cached;
    }

    public static void capture(Object animatable, Object texture, class_4587 rendered, class_4597 buffers, int light) {
        // Nothing to do when there are no tear states and no face cake.
        if (failed || !LocalTears.hasStates() && !FaceCakeClient.hasAnyOrProbe()) {
            return;
        }
        try {
            initialize();
            if (!(entity.invoke(animatable) instanceof EntityMaid maid)) {
                return;
            }
            var tears = LocalTears.accepts(maid, buffers);
            // The face cake is used only for maids that use a YSM model.
            var cake = maid.isYsmModel() && FaceCakeRenderer.accepts(maid, buffers);
            if (!tears && !cake) {
                return;
            }
            var runtime = model.invoke(animatable);
            if (runtime == null) {
                return;
            }
            var layout = layout(runtime, (Map<?, ?>) bones.invoke(runtime), maid.getYsmModelId());
            var profile = layout.geometry.tears();
            var face = layout.geometry.face();
            var key = tears ? new LocalTears.ModelKey("ysm", runtime, texture, layout.revision) : null;
            // ready starts true only when there is a chain and a head pose; the loop below can
            // still clear it.
            var ready = !layout.chain.isEmpty() && layout.head != null;
            var cakeScales = true;
            var stack = WORK;
            // Copying the rendered position and normal matrices into the top of the scratch stack
            // makes the bone transforms compose onto the renderer's current pose.
            stack.method_23760().method_23761().set(rendered.method_23760().method_23761());
            stack.method_23760().method_23762().set(rendered.method_23760().method_23762());
            // The transforms are applied in headBones order, ending at the head bone.
            for (var node : layout.chain) {
                var pose = node.pose;
                // 缩放为 0 会形成奇异变换；负缩放会镜像，此时脸部蛋糕不使用该矩阵。
                if (Math.abs(pose.getScaleX() * pose.getScaleY() * pose.getScaleZ()) < 1.0e-8F
                        || (Boolean) childrenHidden.invoke(node.raw)
                        || pose == layout.head && (Boolean) hidden.invoke(node.raw)) {
                    ready = false;
                    break;
                }
                // Example: scales (1, -1, 1) give a product of magnitude 1, which passes the check
                // above, but set cakeScales false. Tears then get the matrix while the cake gets
                // null.
                if (pose.getScaleX() <= 0 || pose.getScaleY() <= 0 || pose.getScaleZ() <= 0) {
                    cakeScales = false;
                }
                RenderUtils.prepMatrixForBone(stack, pose);
            }
            if (ready) {
                // Moves the origin to the head pivot, divided by 16; for example, a pivot Y of 24
                // becomes 1.5.
                stack.method_23760().method_23761().translate(layout.head.getPivotX() / 16,
                        layout.head.getPivotY() / 16, layout.head.getPivotZ() / 16);
            }
            if (tears) {
                // Tears are still captured when the chain is not ready, but with a null matrix.
                LocalTears.capture(maid, key, profile,
                        ready ? stack.method_23760().method_23761() : null, light);
            }
            if (cake) {
                FaceCakeRenderer.capture(maid, "ysm", runtime, layout.revision, texture, face,
                        ready && cakeScales ? stack.method_23760().method_23761() : null, buffers, light);
            }
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            // Runtime and linkage errors are also caught here, so a mismatch in the model API
            // turns sampling off and logs once instead of breaking rendering.
            failed = true;
            LogManager.getLogger().warn("YSM 脸部采样不可用，原有动画桥保持不变", e);
        }
    }

    public static void drawAttachment(Object animatable, class_4597 buffers, int light) {
        // entity being null means capture has never set up the handles, so there is nothing to
        // call yet.
        if (failed || attachmentFailed || entity == null || !FaceCakeClient.hasAnyOrProbe()) {
            return;
        }
        try {
            if (entity.invoke(animatable) instanceof EntityMaid maid) {
                FaceCakeRenderer.draw(maid, buffers, light);
            }
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            attachmentFailed = true;
            LogManager.getLogger().warn("YSM 蛋糕附着暂不可用，流泪和原模型继续渲染", e);
        }
    }
}
