/* Stand-in for Minecraft's class_3304 (ReloadableResourceManager): the client's resources are the class path's assets/<namespace>/<path>. */
package net.minecraft;

import java.util.Optional;

public class class_3304 implements class_3300 {
    @Override
    public Optional<class_3298> method_14486(class_2960 id) {
        return Optional.ofNullable(ClassLoader.getSystemResource("assets/" + id.method_12836() + "/" + id.method_12832()))
                .map(class_3298::new);
    }
}
