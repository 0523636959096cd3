/*
 * Cancellable event holding the attacking player and its target; both are fixed at construction,
 * and only the inherited canceled flag can change afterwards.
 */
package com.github.QuadaNo.moreanimation.platform.event;

import net.minecraft.class_1297;
import net.minecraft.class_1657;

public final class AttackEntityEvent extends EventBus.Cancellable {
    private final class_1657 player;
    private final class_1297 target;

    public AttackEntityEvent(class_1657 player, class_1297 target) {
        this.player = player;
        this.target = target;
    }

    public class_1657 getEntity() {
        return this.player;
    }

    public class_1297 getTarget() {
        return this.target;
    }
}
