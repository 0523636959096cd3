/*
 * Finds a face rectangle on bedrock maid models and passes it, with a head pose, to
 * FaceCakeRenderer.capture. For each model, layout caches the part chain from the root down to the
 * head, plus a face taken from the bounds of the largest suitably shaped head cube compiled at an
 * identity pose. At render time, bedrock replays that chain onto the shared WORK stack, starting
 * from the rendered pose, and passes on the resulting matrix. A missing face, or a hidden or
 * collapsed chain part, leads to a capture with null face or null matrix instead.
 */
package com.github.QuadaNo.moreanimation.facecake;

import com.github.QuadaNo.moreanimation.client.tears.TearProfile;
import com.github.tartaricacid.simplebedrockmodel.client.bedrock.model.BedrockCube;
import com.github.tartaricacid.simplebedrockmodel.client.bedrock.model.BedrockPart;
import com.github.tartaricacid.touhoulittlemaid.client.model.bedrock.BedrockModel;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;

import org.joml.Vector3f;

/** Derives face anchors from the compiled head pose of bedrock maid models. */
public final class FaceCakeAnchors {
    /**
     * The chain runs root first and ends at head; face is null when no cube qualifies or the
     * parent walk fails.
     */
    private record Layout(BedrockPart head, List<BedrockPart> chain,
                          TearProfile.Face face) {}

    private static final Map<BedrockModel<?>, Layout> BEDROCK = new WeakHashMap<>();
    /**
     * A single scratch stack reused by every call; only its current entry's matrices are
     * overwritten, and it is never pushed or popped.
     */
    private static final class_4587 WORK = new class_4587();

    private FaceCakeAnchors() {}

    public static void clear() { BEDROCK.clear(); }

    public static void bedrock(EntityMaid maid, BedrockModel<?> model, class_4587 rendered,
                               class_4597 buffers, int light) {
        if (maid.isYsmModel() || !FaceCakeRenderer.accepts(maid, buffers)) return;
        BedrockPart head = model.hasHead() ? model.getHead() : null;
        Layout cached = BEDROCK.get(model);
        // The head is compared by identity, so swapping in a new head part object rebuilds the
        // layout.
        if (cached == null || cached.head != head) {
            // When the cache reaches 128 entries it is emptied completely rather than trimmed.
            if (BEDROCK.size() >= 128) BEDROCK.clear();
            cached = layout(head);
            BEDROCK.put(model, cached);
        }
        if (cached.face == null) {
            FaceCakeRenderer.capture(maid, "tlm-bedrock", model, head, maid.getModelId(),
                    null, null, buffers, light);
            return;
        }

        // Both matrices of the entry are copied so that the chain transforms start from the
        // rendered pose and not from the previous call's result.
        WORK.method_23760().method_23761().set(rendered.method_23760().method_23761());
        WORK.method_23760().method_23762().set(rendered.method_23760().method_23762());
        for (BedrockPart part : cached.chain) {
            if (!part.visible || part.xScale <= 0.0F || part.yScale <= 0.0F || part.zScale <= 0.0F) {
                // Hidden or collapsed part in the chain: capture without a pose.
                FaceCakeRenderer.capture(maid, "tlm-bedrock", model, head, maid.getModelId(),
                        cached.face, null, buffers, light);
                return;
            }
            // Parts are applied root first, so each transform nests inside its parent's transform,
            // as in the model hierarchy.
            part.translateAndRotateAndScale(WORK);
        }
        // Turn the pose half a revolution about Z before capture.
        WORK.method_23760().method_23761().rotateZ((float) Math.PI);
        FaceCakeRenderer.capture(maid, "tlm-bedrock", model, head, maid.getModelId(),
                cached.face, WORK.method_23760().method_23761(), buffers, light);
    }

    private static Layout layout(BedrockPart head) {
        if (head == null) return new Layout(null, List.of(), null);
        List<BedrockPart> chain = new ArrayList<>();
        Set<BedrockPart> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        for (BedrockPart p = head; p != null; p = p.parent) {
            // A repeated part (a cycle) or a chain longer than 64 parts yields an empty chain with
            // a null face.
            if (!seen.add(p) || chain.size() >= 64) return new Layout(head, List.of(), null);
            chain.add(p);
        }
        // The walk went from the head upward, so reversing the list puts the root first.
        Collections.reverse(chain);

        Bounds best = null;
        double volume = 0.0;
        // The identity pose keeps the bounds in the head's local space.
        class_4587 neutral = new class_4587();
        Vector3f[] normals = new Vector3f[6];
        Arrays.setAll(normals, i -> new Vector3f());
        for (BedrockCube cube : head.cubes) {
            Bounds b = new Bounds();
            cube.compile(neutral.method_23760(), normals, b, 0, 0, 1, 1, 1, 1);
            double width = b.maxX - b.minX, height = b.maxY - b.minY, depth = b.maxZ - b.minZ;
            double v = width * height * depth;
            // A cube qualifies only if it is not thin and its width-to-height ratio lies between
            // 0.35 and 2.8; the strict > keeps the first cube when two have equal volume, and an
            // empty Bounds fails on count.
            if (b.count > 0 && width > 0.06 && height > 0.06 && depth > 0.02 &&
                    width / height > 0.35 && width / height < 2.8 && v > volume) {
                best = b;
                volume = v;
            }
        }
        // The centre, (min+max)/2, is negated and scaled by 16, hence the factor of 8; for
        // example, x bounds of -0.25 and 0.25 give an x of 0 and a width of 8.
        TearProfile.Face face = best == null ? null : new TearProfile.Face("native-head",
                "tlm-bedrock", "Head", (float) -(best.minX + best.maxX) * 8.0F,
                (float) -(best.minY + best.maxY) * 8.0F, (float) best.minZ * 16.0F,
                (float) (best.maxX - best.minX) * 16.0F, (float) (best.maxY - best.minY) * 16.0F,
                false);
        return new Layout(head, List.copyOf(chain), face);
    }

    /**
     * Vertex sink that records only the min/max of positions and a vertex count; every other
     * attribute is ignored.
     */
    private static final class Bounds implements class_4588 {
        double minX = Double.POSITIVE_INFINITY, minY = minX, minZ = minX;
        double maxX = Double.NEGATIVE_INFINITY, maxY = maxX, maxZ = maxX;
        int count;

        @Override public class_4588 method_22912(float x, float y, float z) {
            minX = Math.min(minX, x); minY = Math.min(minY, y); minZ = Math.min(minZ, z);
            maxX = Math.max(maxX, x); maxY = Math.max(maxY, y); maxZ = Math.max(maxZ, z);
            ++count; return this;
        }
        @Override public class_4588 method_1336(int r, int g, int b, int a) { return this; }
        @Override public class_4588 method_22913(float u, float v) { return this; }
        @Override public class_4588 method_60796(int u, int v) { return this; }
        @Override public class_4588 method_22921(int u, int v) { return this; }
        @Override public class_4588 method_22914(float x, float y, float z) { return this; }
    }
}
