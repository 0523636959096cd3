package com.github.QuadaNo.moreanimation.compat.event;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Face feedback of the face interaction. The server keeps no feedback and no busy player; the
 * client keeps what FaceFeedbackPacket tells it.
 */
public final class FaceInteractionEvent {
    /**
     * Client side: maid UUID to the game time the feedback lasts until.
     */
    private static final Map<UUID, Long> CLIENT = new HashMap<>();

    public static boolean feedbackActive(EntityMaid maid) {
        // Always false on the server. A maid with no entry compares Long.MIN_VALUE, which is never
        // above the game time.
        return maid.method_37908().method_8608()
                && CLIENT.getOrDefault(maid.method_5667(), Long.MIN_VALUE) > maid.method_37908().method_8510();
    }

    public static void comfortCryFeedback(EntityMaid maid) {}
    public static void tickCryFeedback(EntityMaid maid) {}
    public static void clearCryFeedback(EntityMaid maid) {}
    public static boolean controlsFaceBody(EntityMaid maid) { return false; }
    public static boolean playerBusy(UUID player) { return false; }

    /**
     * A later packet replaces the end time. Entries are not removed when they run out, only by
     * clearClientFeedback.
     */
    public static void receiveFeedback(UUID maid, long until) { CLIENT.put(maid, until); }
    public static void clearClientFeedback() { CLIENT.clear(); }

    private FaceInteractionEvent() {}
}
