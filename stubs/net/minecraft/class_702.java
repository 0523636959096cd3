/* Stand-in for Minecraft's class_702 (ParticleEngine): spawns, logs and ticks particles. */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.main.Trace;

public class class_702 {
    private final List<class_703> particles = new ArrayList<>();

    public class_703 method_3056(class_2394 effect, double x, double y, double z, double xd, double yd, double zd) {
        Trace.log("particle", String.format(Locale.ROOT, "%s %.2f %.2f %.2f", effect, x, y, z));
        // Never null here; Minecraft gives null for an effect without a provider.
        class_703 particle = new class_703(x, y, z, xd, yd, zd);
        particles.add(particle);
        return particle;
    }

    /** Ticks every particle and drops the expired ones (host). */
    void tick() {
        particles.removeIf(particle -> !particle.tick());
    }
}
