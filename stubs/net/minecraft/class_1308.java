/* Stand-in for Minecraft's class_1308 (MobEntity): target, navigation, look and move control, leash, senses, gravity. */
package net.minecraft;

import java.util.Comparator;

public abstract class class_1308 extends class_1309 {
    private final class_1408 navigation;
    private final class_1333 lookControl;
    private final class_1335 moveControl;
    private class_1297 leashHolder;

    protected class_1308(class_1299<? extends class_1308> type, class_1937 level) {
        super(type, level);
        this.navigation = new class_1408(this);
        this.lookControl = new class_1333(this);
        this.moveControl = new class_1335(this);
    }

    /** Nothing in the stand-in picks attack targets. */
    public class_1309 method_5968() {
        return null;
    }

    public class_1408 method_5942() {
        return this.navigation;
    }

    public class_1333 method_5988() {
        return this.lookControl;
    }

    public class_1335 method_5962() {
        return this.moveControl;
    }

    public boolean method_5987() {
        return false;
    }

    /** No home restriction is set in the stand-in, so every position is in walk range. */
    public boolean method_18407(class_2338 pos) {
        return true;
    }

    public class_1297 method_60952() {
        return this.leashHolder;
    }

    public boolean method_60953() {
        return this.leashHolder != null;
    }

    /** Host: leashes the mob to the holder (null unleashes). */
    public void setLeashHolder(class_1297 holder) {
        this.leashHolder = holder;
    }

    /** Right-click by a player: on the server a held lead leashes the mob (one lead taken), else the mob's own interaction. */
    @Override
    public class_1269 method_5688(class_1657 player, class_1268 hand) {
        class_1799 stack = player.method_5998(hand);
        if (!this.method_37908().method_8608() && this.leashHolder == null && stack.method_31574(class_1802.LEAD)) {
            this.setLeashHolder(player);
            stack.method_7934(1);
            return class_1269.field_5812;
        }
        return this.method_5992(player, hand);
    }

    protected class_1269 method_5992(class_1657 player, class_1268 hand) {
        return class_1269.field_5811;
    }

    @Override
    public void method_5773() {
        super.method_5773();
        if (this.method_37908().method_8608() || this.method_31481()) return;
        if (this.field_6012 % 20 == 1) this.sense();
        if (!this.method_6113() && !this.method_5765()) {
            this.navigation.tick();
            this.moveControl.tick();
        }
        if (!this.method_5740() && !this.field_5960 && !this.method_5765() && !this.method_6113()) {
            // The mob falls a flat step each tick and never gains speed; vanilla adds 0.08 to the
            // downward velocity each tick, slowed by drag.
            this.method_5784(class_1313.field_6308, new class_243(0.0, this.method_24828() ? -0.01 : -0.08, 0.0));
        }
    }

    /** The senses, every 20 ticks: living entities within 16 blocks, nearest first, seen ones kept. */
    private void sense() {
        var nearby = this.method_37908().method_8390(class_1309.class, this.method_5829().method_1014(16.0), e -> e != this && e.method_5805());
        nearby.sort(Comparator.comparingDouble(this::method_5858));
        this.method_18868().method_18878((class_4140<class_6670>) class_4140.field_18442, new class_6670(this, nearby));
    }
}
