package com.github.QuadaNo.moreanimation.client;

import com.github.QuadaNo.moreanimation.platform.client.RenderLevelStageEvent;
import com.github.QuadaNo.moreanimation.platform.event.SubscribeEvent;

/** Tells the world's entity pass apart from GUI and hand renders of the same model. */
public final class StandingHandRenderSpace {
    private StandingHandRenderSpace() {}

    /**
     * Holds the result of the last stage seen and starts false until the first AFTER_SKY.
     */
    private static boolean worldPass;

    /** True from the stage before entities to the stage after them; entities drawn elsewhere are not in the world. */
    public static boolean worldPass() {
        return worldPass;
    }

    @SubscribeEvent
    public static void stage(RenderLevelStageEvent event) {
        // AFTER_LEVEL also clears the flag, so GUI renders are not counted as world even if
        // AFTER_ENTITIES is not seen. All other stages leave it as it is.
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_SKY) worldPass = true;
        else if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_ENTITIES
                || event.getStage() == RenderLevelStageEvent.Stage.AFTER_LEVEL) worldPass = false;
    }
}
