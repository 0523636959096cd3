/* Stand-in for Minecraft's class_1335 (MoveControl): walks the mob toward a wanted position at a speed. */
package net.minecraft;

public class class_1335 {
    /** Host: blocks per tick at speed 1. */
    private static final double STEP = 0.2;
    protected final class_1308 field_6371;
    private class_243 wanted;
    private double speed;

    public class_1335(class_1308 mob) {
        this.field_6371 = mob;
    }

    public void method_6239(double x, double y, double z, double speed) {
        this.wanted = new class_243(x, y, z);
        this.speed = speed;
    }

    public boolean method_6241() {
        return this.wanted != null && this.speed > 0;
    }

    /** Host: one step toward the wanted position, facing it; stops there. */
    public void tick() {
        if (!this.method_6241()) return;
        // Fixed steps here; Minecraft drives forward speed from the movement speed attribute.
        class_243 delta = this.wanted.method_1020(this.field_6371.method_19538());
        double step = STEP * this.speed;
        if (delta.method_1033() <= step) {
            this.field_6371.method_5784(class_1313.field_6308, delta);
            this.wanted = null;
        } else {
            this.field_6371.method_5784(class_1313.field_6308, delta.method_1029().method_1021(step));
        }
        if (delta.method_37268() > 1.0E-6) {
            float yaw = (float) Math.toDegrees(Math.atan2(delta.field_1350, delta.field_1352)) - 90.0F;
            this.field_6371.method_36456(yaw);
            this.field_6371.method_5636(yaw);
            this.field_6371.method_5847(yaw);
        }
    }
}
