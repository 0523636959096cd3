/* Stand-in for Minecraft's class_2512 (NbtHelper): block positions as int arrays. */
package net.minecraft;

import java.util.Optional;

public final class class_2512 {
    private class_2512() {
    }

    public static class_2520 method_10692(class_2338 pos) {
        return new class_2495(new int[]{pos.method_10263(), pos.method_10264(), pos.method_10260()});
    }

    public static Optional<class_2338> method_10691(class_2487 compound, String key) {
        if (compound.method_10580(key) instanceof class_2495 a && a.method_10588().length == 3) {
            int[] v = a.method_10588();
            return Optional.of(new class_2338(v[0], v[1], v[2]));
        }
        return Optional.empty();
    }
}
