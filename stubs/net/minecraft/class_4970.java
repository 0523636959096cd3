/* Stand-in for Minecraft's class_4970 (AbstractBlock): the block settings. */
package net.minecraft;

public abstract class class_4970 {
    protected final class_2251 settings;

    protected class_4970(class_2251 settings) {
        this.settings = settings;
    }

    public static class class_2251 {
        boolean collidable = true;
        boolean air;
        double height = 1.0;

        public static class_2251 method_9637() {
            return new class_2251();
        }

        public class_2251 method_9634() {
            this.collidable = false;
            return this;
        }

        /** Host: a collision box from the floor up to this height (a bed: 9/16). */
        public class_2251 height(double height) {
            this.height = height;
            return this;
        }

        /** Host: air (no collision, replaceable). */
        public class_2251 air() {
            this.air = true;
            this.collidable = false;
            return this;
        }
    }
}
