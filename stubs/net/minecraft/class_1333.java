/* Stand-in for Minecraft's class_1333 (LookControl): turns the mob's head toward a target. */
package net.minecraft;

public class class_1333 {
    protected final class_1308 field_6356;

    public class_1333(class_1308 mob) {
        this.field_6356 = mob;
    }

    /** Turns the head toward the entity's eyes by at most the given angles per call (a standing mob's body follows its head). */
    public void method_6226(class_1297 entity, float maxYawChange, float maxPitchChange) {
        // Turns at once here, unlike Minecraft, which turns in tick.
        class_243 d = entity.method_33571().method_1020(this.field_6356.method_33571());
        float yaw = (float) Math.toDegrees(Math.atan2(d.field_1350, d.field_1352)) - 90.0F;
        float pitch = (float) -Math.toDegrees(Math.atan2(d.field_1351, d.method_37267()));
        float head = this.field_6356.field_6241;
        this.field_6356.method_5847(head + Math.max(-maxYawChange, Math.min(maxYawChange, class_3532.method_15393(yaw - head))));
        float from = this.field_6356.method_36455();
        this.field_6356.method_36457(from + Math.max(-maxPitchChange, Math.min(maxPitchChange, pitch - from)));
    }
}
