/* Stand-in for Minecraft's class_1542 (ItemEntity): a dropped stack that falls. */
package net.minecraft;

public class class_1542 extends class_1297 {
    private class_1799 stack = class_1799.field_8037;
    private int pickupDelay;

    public class_1542(class_1299<? extends class_1542> type, class_1937 level) {
        super(type, level);
    }

    public class_1542(class_1937 level, double x, double y, double z, class_1799 stack) {
        this(class_1299.field_6052, level);
        this.method_5814(x, y, z);
        this.stack = stack;
    }

    public void method_6988() {
        this.pickupDelay = 10;
    }

    @Override
    public void method_5773() {
        super.method_5773();
        if (this.pickupDelay > 0) this.pickupDelay--;
        // This stub moves the item a fixed 0.04 blocks down per tick, off the client only, with no
        // velocity; Minecraft adds downward acceleration to the item's velocity instead.
        if (!this.method_37908().method_8608() && !this.method_24828()) this.method_5784(class_1313.field_6308, new class_243(0.0, -0.04, 0.0));
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
    }

    @Override
    protected void method_5652(class_2487 compound) {
        if (!this.stack.method_7960()) compound.method_10566("Item", this.stack.method_57375(this.method_56673()));
        compound.method_10569("PickupDelay", this.pickupDelay);
    }

    @Override
    protected void method_5749(class_2487 compound) {
        this.stack = class_1799.method_57359(this.method_56673(), compound.method_10562("Item"));
        this.pickupDelay = compound.method_10550("PickupDelay");
    }

    @Override
    public String toString() {
        return "ItemEntity#" + this.method_5628() + "[" + this.stack + "]";
    }
}
