/*
 * Cancellable player interaction events that share a player, a hand and a replaceable result;
 * subclasses add a target entity or a block position. The held stack and the level are not stored
 * but read from the player on each call. Because the bus matches exact classes, each subclass
 * reaches only the handlers registered for that subclass.
 */
package com.github.QuadaNo.moreanimation.platform.event;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;

public class PlayerInteractEvent extends EventBus.Cancellable {
    private final class_1657 player;
    private final class_1268 hand;
    /**
     * Starts as class_1269.field_5811 and stays so unless a handler calls setCancellationResult.
     */
    private class_1269 result = class_1269.field_5811;

    public PlayerInteractEvent(class_1657 player, class_1268 hand) {
        this.player = player;
        this.hand = hand;
    }

    public class_1657 getEntity() {
        return this.player;
    }

    public class_1268 getHand() {
        return this.hand;
    }

    /**
     * Looked up from the player's hand on each call, so it can differ from the stack held when the
     * event was built.
     */
    public class_1799 getItemStack() {
        return this.player.method_5998(this.hand);
    }

    /**
     * Read from the player on each call rather than stored.
     */
    public class_1937 getLevel() {
        return this.player.method_37908();
    }

    public class_1269 getCancellationResult() {
        return this.result;
    }

    public void setCancellationResult(class_1269 result) {
        this.result = result;
    }

    public static class EntityInteract extends PlayerInteractEvent {
        private final class_1297 target;

        public EntityInteract(class_1657 player, class_1268 hand, class_1297 target) {
            super(player, hand);
            this.target = target;
        }

        public class_1297 getTarget() {
            return this.target;
        }
    }

    /**
     * Adds no state to EntityInteract; as a separate class it is routed apart from EntityInteract
     * by the exact-class bus.
     */
    public static class EntityInteractSpecific extends EntityInteract {
        public EntityInteractSpecific(class_1657 player, class_1268 hand, class_1297 target) {
            super(player, hand, target);
        }
    }

    public static class RightClickBlock extends PlayerInteractEvent {
        private final class_2338 pos;

        public RightClickBlock(class_1657 player, class_1268 hand, class_2338 pos) {
            super(player, hand);
            this.pos = pos;
        }

        public class_2338 getPos() {
            return this.pos;
        }
    }
}
