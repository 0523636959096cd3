/* Stand-in for Minecraft's class_1058 (TextureAtlasSprite): a texture's region of an atlas. */
package net.minecraft;

public class class_1058 {
    private final class_7764 contents;
    private final float u0, v0, u1, v1;

    class_1058(class_2960 name, float u0, float v0, float u1, float v1) {
        this.contents = new class_7764(name);
        this.u0 = u0;
        this.v0 = v0;
        this.u1 = u1;
        this.v1 = v1;
    }

    public class_7764 method_45851() {
        return contents;
    }

    /** Atlas U of a 0..1 position across the sprite. */
    public float method_4580(float fraction) {
        return u0 + (u1 - u0) * fraction;
    }

    /** Atlas V of a 0..1 position down the sprite. */
    public float method_4570(float fraction) {
        return v0 + (v1 - v0) * fraction;
    }
}
