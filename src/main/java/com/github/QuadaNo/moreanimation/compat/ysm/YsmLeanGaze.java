/*
 * When a maid is playing a lean-look animation, this temporarily overwrites two float fields on a
 * gaze data object with angles from LeanLookGaze.correct. It keeps the original values, keyed by
 * the animatable, so that restore can write them back. apply always calls restore before reading,
 * so corrections never stack across calls.
 */
package com.github.QuadaNo.moreanimation.compat.ysm;

import com.github.QuadaNo.moreanimation.client.LeanLookGaze;
import com.github.QuadaNo.moreanimation.compat.event.LeanLookEvent;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.lang.reflect.Field;
import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.class_310;

public final class YsmLeanGaze {
    /**
     * Holds the data object and its yaw and pitch from before correction, so restore writes back
     * exactly those values.
     */
    private record Saved(Object data, float yaw, float pitch) {
    }

    /**
     * Keys are compared by identity, so an entry only matches the same animatable instance. put
     * replaces any older entry, which leaves at most one per animatable.
     */
    private static final Map<Object, Saved> SAVED = new IdentityHashMap<>();
    private static Field yaw;
    private static Field pitch;

    public static void apply(Object actual, Object animatable, Object data) {
        if (actual instanceof EntityMaid maid && LeanLookEvent.isPlaying(maid)) {
            try {
                // The two fields are looked up once, from the class of the first data object, and
                // are then reused for every later data object.
                if (yaw == null) {
                    yaw = data.getClass().getField("ooOoOOO00Oo0o0oO0Ooo0oO0");
                    pitch = data.getClass().getField("O0O0Ooo0OO0o00O0OO0ooOOo");
                }
                // This undoes any correction left from an earlier call. Without it, the values
                // read below would already be corrected and correct() would apply on top of them.
                restore(animatable);
                var currentYaw = yaw.getFloat(data);
                var currentPitch = pitch.getFloat(data);
                var corrected = LeanLookGaze.correct(
                        maid, currentYaw, currentPitch,
                        class_310.method_1551().method_60646().method_60637(false));
                // A null result means no change: nothing is saved, so a later restore does
                // nothing.
                if (corrected != null) {
                    SAVED.put(animatable, new Saved(data, currentYaw, currentPitch));
                    yaw.setFloat(data, corrected.x);
                    pitch.setFloat(data, corrected.y);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("YSM 1.21 视线接口发生变化", e);
            }
        }
    }

    public static void restore(Object animatable) {
        // Removing the entry means each snapshot is written back at most once.
        var saved = SAVED.remove(animatable);
        if (saved == null) {
            return;
        }
        try {
            yaw.setFloat(saved.data, saved.yaw);
            pitch.setFloat(saved.data, saved.pitch);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
