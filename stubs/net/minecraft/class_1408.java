/* Stand-in for Minecraft's class_1408 (EntityNavigation): follows a straight path with the mob's move control. */
package net.minecraft;

public class class_1408 {
    protected final class_1308 field_6684;
    private class_11 path;
    private double speed;

    public class_1408(class_1308 mob) {
        this.field_6684 = mob;
    }

    /** A path to the block (its bottom center); it reaches the target when the mob fits there. */
    public class_11 method_6348(class_2338 target, int distance) {
        // The distance is ignored here; Minecraft's navigation searches a route with it.
        return this.pathTo(class_243.method_24955(target));
    }

    private class_11 pathTo(class_243 target) {
        class_238 box = this.field_6684.method_18377(this.field_6684.method_18376()).method_30231(target.field_1352, target.field_1351, target.field_1350);
        return new class_11(target, this.field_6684.method_37908().method_8587(this.field_6684, box));
    }

    public boolean method_6334(class_11 path, double speed) {
        if (path == null) {
            this.path = null;
            return false;
        }
        this.path = path;
        this.speed = speed;
        return true;
    }

    public boolean method_6337(double x, double y, double z, double speed) {
        return this.method_6334(this.pathTo(new class_243(x, y, z)), speed);
    }

    public boolean method_6357() {
        return this.path == null;
    }

    public void method_6340() {
        this.path = null;
    }

    /** Host: steers toward the path end; the path is done once the mob stands there. */
    public void tick() {
        if (this.path == null) return;
        if (this.field_6684.method_19538().method_1025(this.path.target()) < 1.0E-4) {
            this.path = null;
            return;
        }
        class_243 t = this.path.target();
        this.field_6684.method_5962().method_6239(t.field_1352, t.field_1351, t.field_1350, this.speed);
    }
}
