/*
 * Reads the two lean-look clips from the mod's animation resource, caching them per resource
 * manager instance. While one of them is the maid's active action, it samples the clip's UpperBody
 * and Head rotation channels at the elapsed time. It then turns the world look direction into the
 * yaw and pitch the head needs inside that animated frame. Calling reload drops the cache, so the
 * next correction reads the clips again.
 */
package com.github.QuadaNo.moreanimation.client;

import com.github.QuadaNo.moreanimation.compat.animation.MaidAnimationData;
import com.github.QuadaNo.moreanimation.compat.event.LeanLookEvent;
import com.github.QuadaNo.moreanimation.compat.ysm.YsmAnimationClip;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3300;
import net.minecraft.class_3532;

import org.apache.logging.log4j.LogManager;
import org.joml.Quaternionf;
import org.joml.Vector2f;
import org.joml.Vector3f;

/** Corrects the maid's gaze for the head orientation of the lean-look animations. */
public final class LeanLookGaze {
    /**
     * resources holds the manager the clips were read from and is compared by identity only.
     */
    private static Object resources; private static Map<String, YsmAnimationClip> clips = Map.of();
    public static void reload() { resources = null; clips = Map.of(); }

    /** Returns the corrected yaw and pitch, or null when no lean-look clip is active. */
    public static Vector2f correct(EntityMaid maid, float yaw, float pitch, float partial) {
        if (!LeanLookEvent.isPlaying(maid))
            return null;
        class_3300 manager = class_310.method_1551().method_1478();
        // The clips are re-read only when the manager instance changes. Because resources is set
        // before the read, a failed read leaves an empty map until reload() runs or the manager
        // changes.
        if (resources != manager) {
            resources = manager;
            try (InputStreamReader reader = new InputStreamReader(manager
                    .open(class_2960.method_60655("moreanimation", "animation/unknown.animation.json")),
                    StandardCharsets.UTF_8)) {
                clips = YsmAnimationClip.read(reader,
                        Set.of("animation.wine_fox.lean_look_left", "animation.wine_fox.lean_look_right"));
            } catch (Exception error) {
                clips = Map.of();
                LogManager.getLogger().error("无法读取侧头视线坐标补偿", error);
            }
        }
        YsmAnimationClip clip = clips.get(MaidAnimationData.activeAction(maid));
        if (clip == null)
            return null;

        // Elapsed ticks since the action started, plus the partial tick, are clamped at zero and
        // divided by 20 to get seconds. For example, 30 ticks with partial 0.5 gives 1.525 s.
        double seconds = Math.max(0F, maid.method_37908().method_8510()
                - MaidAnimationData.activeStart(maid) + partial) / 20D;
        Quaternionf orientation = new Quaternionf();
        for (String name : new String[] {"UpperBody", "Head"}) {
            for (YsmAnimationClip.Channel channel : clip.channels) {
                // Only channels with offset 0 count. UpperBody is composed before Head, so the
                // head rotation applies within the body's frame.
                if (channel.offset() == 0 && name.equals(channel.bone())) {
                    float[] angles = channel.sample(seconds);
                    // Channel angles are in degrees, and 0.017453292 is pi/180.
                    orientation.mul(new Quaternionf().rotationZYX(
                            angles[2] * 0.017453292F, -angles[1] * 0.017453292F, -angles[0] * 0.017453292F));
                }
            }
        }

        float y = yaw * 0.017453292F, p = pitch * 0.017453292F;
        // Builds the unit look vector from the sine and cosine of yaw and pitch. Yaw 0 and pitch 0
        // gives (0,0,-1).
        Vector3f target = new Vector3f(-class_3532.method_15374(y) * class_3532.method_15362(p),
                class_3532.method_15374(p), -class_3532.method_15362(y) * class_3532.method_15362(p));
        orientation.conjugate().transform(target); // Look direction in the animated head frame.
        // atan2(-x, -z) inverts the vector construction, so (0,0,-1) maps back to yaw 0. The
        // results are clamped to ±85° yaw and ±60° pitch.
        return new Vector2f(class_3532.method_15363((float) Math.toDegrees(Math.atan2(-target.x, -target.z)), -85, 85),
                class_3532.method_15363((float) Math.toDegrees(Math.atan2(target.y, Math.hypot(target.x, target.z))), -60, 60));
    }
}
