/* Stand-in for Minecraft's class_2398 (ParticleTypes): the particle types the mod spawns. */
package net.minecraft;

public final class class_2398 {
    public static final class_2396<class_2392> field_11218 = new class_2396<>("minecraft:item");
    public static final class_2400 field_20537 = new class_2400("minecraft:falling_water");

    private class_2398() {
    }
}
