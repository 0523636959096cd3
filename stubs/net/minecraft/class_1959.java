/* Stand-in for Minecraft's class_1959 (Biome): a base temperature; colder with height above y 80. */
package net.minecraft;

public final class class_1959 {
    private final float temperature;

    /** Host: a biome with the base temperature (plains 0.8, snowy plains 0.0). */
    public class_1959(float temperature) {
        this.temperature = temperature;
    }

    public float method_8712() {
        return this.temperature;
    }

    /** Whether it is cold enough to snow at the position. */
    public boolean method_33599(class_2338 pos) {
        float t = this.temperature;
        if (pos.method_10264() > 80) t -= (pos.method_10264() - 80) * 0.05F / 30.0F;
        return t < 0.15F;
    }
}
