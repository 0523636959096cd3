/* Stand-in for Minecraft's class_4048 (EntityDimensions): width, height and eye height. */
package net.minecraft;

public record class_4048(float comp_2185, float comp_2186, float eyeHeight) {
    /** Dimensions whose eyes sit at 85% of the height. */
    public static class_4048 method_18385(float width, float height) {
        return new class_4048(width, height, height * 0.85F);
    }

    public class_4048 method_55685(float eyeHeight) {
        return new class_4048(this.comp_2185, this.comp_2186, eyeHeight);
    }

    /** The box of these dimensions standing at the position. */
    public class_238 method_30231(double x, double y, double z) {
        double half = this.comp_2185 / 2.0;
        return new class_238(x - half, y, z - half, x + half, y + this.comp_2186, z + half);
    }
}
