/* Stand-in for Minecraft's class_2400 (SimpleParticleType): a particle type that is its own options. */
package net.minecraft;

public final class class_2400 extends class_2396<class_2400> implements class_2394 {
    class_2400(String id) {
        super(id);
    }
}
