/* Stand-in for Minecraft's class_4184 (Camera): the eye of the camera entity at the frame's partial tick. */
package net.minecraft;

public class class_4184 {
    private class_243 position = class_243.field_1353;
    private float yaw;
    private float pitch;

    /** Places the camera at the entity's eyes, interpolated by the partial tick (host). */
    void setup(class_1297 entity, float partialTick) {
        double x = entity.field_6014 + (entity.method_23317() - entity.field_6014) * partialTick;
        double y = entity.field_6036 + (entity.method_23318() - entity.field_6036) * partialTick;
        double z = entity.field_5969 + (entity.method_23321() - entity.field_5969) * partialTick;
        position = new class_243(x, y + entity.method_5751(), z);
        yaw = entity.method_36454();
        pitch = entity.method_36455();
    }

    public class_243 method_19326() {
        return position;
    }

    public float method_19330() {
        return yaw;
    }

    public float method_19329() {
        return pitch;
    }
}
