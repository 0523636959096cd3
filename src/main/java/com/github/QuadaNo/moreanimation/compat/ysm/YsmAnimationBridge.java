package com.github.QuadaNo.moreanimation.compat.ysm;

import com.github.QuadaNo.moreanimation.compat.animation.MaidAnimationData;
import com.github.QuadaNo.moreanimation.platform.client.RegisterClientReloadListenersEvent;
import com.github.QuadaNo.moreanimation.platform.event.SubscribeEvent;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3300;
import net.minecraft.class_4013;

import org.apache.logging.log4j.LogManager;
import org.joml.Vector3f;

/**
 * Plays this mod's body actions on YSM models: the clip of the maid's active action owns the bones
 * it animates for the draw, over the pose YSM computed. Any reflective failure turns the bridge off.
 */
public final class YsmAnimationBridge {
    private YsmAnimationBridge() {}

    private static final class_2960 FILE = class_2960.method_60655("moreanimation", "animation/unknown.animation.json");
    private static Method entity, model, bones, name, bind;
    private static final Method[] GET = new Method[9], SET = new Method[9];
    private static boolean failed;
    /** Clips are cached per resource manager instance; a new manager forces a reread. */
    private static Object resources;
    private static final Map<String, Optional<YsmAnimationClip>> CLIPS = new HashMap<>();

    /** A bone the clip owns this frame: the values to draw with, and the values it had before. */
    private static final class Owned {
        final Object bone;
        final float[] pose;
        float[] saved;

        Owned(Object bone, float[] pose) {
            this.bone = bone;
            this.pose = pose;
        }
    }

    private static final Map<Object, List<Owned>> OWNED = new IdentityHashMap<>();

    @SubscribeEvent
    public static void register(RegisterClientReloadListenersEvent event) {
        event.registerReloadListener((class_4013) manager -> class_310.method_1551().execute(() -> {
            resources = null;
            CLIPS.clear();
            failed = false;
        }));
    }

    private static void initialize() throws ReflectiveOperationException {
        if (entity != null) return;
        YsmInteractionAccess.initialize();
        model = YsmInteractionAccess.model;
        bones = YsmInteractionAccess.bones;
        name = YsmInteractionAccess.name;
        bind = YsmInteractionAccess.bind;
        System.arraycopy(YsmInteractionAccess.GET, 0, GET, 0, 9);
        System.arraycopy(YsmInteractionAccess.SET, 0, SET, 0, 9);
        entity = YsmInteractionAccess.entity;
    }

    /** Each action's clip is read once per resource manager; an action missing from the file has none. */
    private static YsmAnimationClip clip(String action) {
        class_3300 manager = class_310.method_1551().method_1478();
        if (resources != manager) {
            resources = manager;
            CLIPS.clear();
        }
        return CLIPS.computeIfAbsent(action, name -> {
            try (InputStreamReader reader = new InputStreamReader(manager.open(FILE), StandardCharsets.UTF_8)) {
                return Optional.ofNullable(YsmAnimationClip.read(reader, Set.of(name)).get(name));
            } catch (Exception error) {
                LogManager.getLogger().error("无法读取 YSM 动作片段", error);
                return Optional.empty();
            }
        }).orElse(null);
    }

    /** Ownership left from an earlier frame is dropped before YSM computes the new pose. */
    public static void before(Object animatable) {
        forgetOwned(animatable);
    }

    /** Samples the active action's clip at the maid's action time onto the pose YSM just computed. */
    public static void after(Object animatable, float partialTick) {
        if (failed) return;
        try {
            initialize();
            if (!(entity.invoke(animatable) instanceof EntityMaid maid)) return;
            String action = MaidAnimationData.activeAction(maid);
            YsmAnimationClip clip = action.isEmpty() ? null : clip(action);
            Object runtime = clip == null ? null : model.invoke(animatable);
            if (runtime == null) return;
            Map<String, Object> named = new HashMap<>();
            for (Object bone : ((Map<?, ?>) bones.invoke(runtime)).values()) named.put((String) name.invoke(bone), bone);
            double seconds = Math.max(0.0, maid.method_37908().method_8510() - MaidAnimationData.activeStart(maid) + partialTick) / 20.0;
            Map<Object, Owned> owned = new IdentityHashMap<>();
            for (YsmAnimationClip.Channel channel : clip.channels) {
                Object bone = named.get(channel.bone());
                if (bone == null) continue;
                Owned entry = owned.get(bone);
                if (entry == null) owned.put(bone, entry = new Owned(bone, values(bone)));
                float[] v = channel.sample(seconds);
                if (channel.offset() == 0) {
                    // Degrees to radians over the bind rotation; X and Y are negated as in the
                    // lean-look gaze correction.
                    Vector3f rest = (Vector3f) bind.invoke(bone);
                    v = new float[] {rest.x - v[0] * 0.017453292F, rest.y - v[1] * 0.017453292F, rest.z + v[2] * 0.017453292F};
                }
                System.arraycopy(v, 0, entry.pose, channel.offset(), 3);
            }
            if (!owned.isEmpty()) OWNED.put(animatable, new ArrayList<>(owned.values()));
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            fail(animatable, e);
        }
    }

    /** Writes the owned bones just before the model is drawn, keeping what they held. */
    public static void applyOwned(Object animatable) {
        List<Owned> list = OWNED.get(animatable);
        if (list == null) return;
        try {
            for (Owned entry : list) {
                entry.saved = values(entry.bone);
                for (int i = 0; i < 9; i++) SET[i].invoke(entry.bone, entry.pose[i]);
            }
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            fail(animatable, e);
        }
    }

    /** Puts the owned bones back and releases them. */
    public static void forgetOwned(Object animatable) {
        List<Owned> list = OWNED.remove(animatable);
        if (list == null) return;
        try {
            for (Owned entry : list) {
                if (entry.saved != null) for (int i = 0; i < 9; i++) SET[i].invoke(entry.bone, entry.saved[i]);
            }
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            failed = true;
            LogManager.getLogger().warn("YSM 动作桥不可用", e);
        }
    }

    private static float[] values(Object bone) throws ReflectiveOperationException {
        float[] values = new float[9];
        for (int i = 0; i < 9; i++) values[i] = (float) GET[i].invoke(bone);
        return values;
    }

    private static void fail(Object animatable, Throwable e) {
        forgetOwned(animatable);
        failed = true;
        LogManager.getLogger().warn("YSM 动作桥不可用", e);
    }
}
