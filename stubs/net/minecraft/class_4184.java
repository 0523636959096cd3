/* Stand-in for Minecraft's class_4184 (Camera): the eye of the camera entity at the frame's partial tick. */
package net.minecraft;

public class class_4184 {
    private class_243 position = class_243.field_1353;
    private float yaw;
    private float pitch;

    /** Per-frame setup: the camera at the entity's eyes, interpolated by the partial tick (host; the view flags are not used). */
    public void method_19321(class_1922 area, class_1297 entity, boolean thirdPerson, boolean inverseView, float partialTick) {
        method_19325(entity.method_36454(), entity.method_36455());
        double x = entity.field_6014 + (entity.method_23317() - entity.field_6014) * partialTick;
        double y = entity.field_6036 + (entity.method_23318() - entity.field_6036) * partialTick;
        double z = entity.field_5969 + (entity.method_23321() - entity.field_5969) * partialTick;
        method_19322(new class_243(x, y + entity.method_5751(), z));
    }

    protected void method_19325(float yaw, float pitch) {
        this.yaw = yaw;
        this.pitch = pitch;
    }

    protected void method_19322(class_243 position) {
        this.position = position;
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
