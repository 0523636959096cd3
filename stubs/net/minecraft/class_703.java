/* Stand-in for Minecraft's class_703 (Particle): a point that moves with its speed until its lifetime ends. */
package net.minecraft;

public class class_703 {
    private double x, y, z;
    private double xd, yd, zd;
    private float red = 1, green = 1, blue = 1, scale = 1;
    private int age;
    /**
     * Fixed here; Minecraft picks a random lifetime per particle.
     */
    private int lifetime = 20;

    class_703(double x, double y, double z, double xd, double yd, double zd) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.xd = xd;
        this.yd = yd;
        this.zd = zd;
    }

    public void method_34753(double xd, double yd, double zd) {
        this.xd = xd;
        this.yd = yd;
        this.zd = zd;
    }

    public void method_3084(float red, float green, float blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public class_703 method_3087(float scale) {
        this.scale *= scale;
        return this;
    }

    public void method_3077(int lifetime) {
        this.lifetime = lifetime;
    }

    /** Moves one tick; false once the lifetime is over (host). */
    boolean tick() {
        x += xd;
        y += yd;
        z += zd;
        return ++age < lifetime;
    }
}
