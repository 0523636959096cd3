/* Stand-in for Minecraft's class_1059 (TextureAtlas): the block atlas, laid out as a 16x16 grid of the block textures this game knows. */
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class class_1059 {
    public static final class_2960 field_5275 = class_2960.method_60655("minecraft", "textures/atlas/blocks.png");
    private static final class_2960 MISSING = class_2960.method_60655("minecraft", "missingno");
    private static final String[] COLORS = {"white", "orange", "magenta", "light_blue", "yellow", "lime", "pink", "gray",
            "light_gray", "cyan", "purple", "blue", "brown", "green", "red", "black"};

    private final Map<class_2960, class_1058> sprites = new HashMap<>();
    private final class_1058 missing;

    public class_1059() {
        // Only these 21 sprites exist in this stub, where the real atlas holds every stitched
        // block texture.
        List<class_2960> names = new ArrayList<>(List.of(MISSING));
        for (String texture : List.of("cake_top", "cake_side", "cake_bottom", "cake_inner")) {
            names.add(class_2960.method_60655("minecraft", "block/" + texture));
        }
        for (String color : COLORS) names.add(class_2960.method_60655("minecraft", "block/" + color + "_wool"));
        for (int i = 0; i < names.size(); i++) {
            float u = (i % 16) / 16F, v = (i / 16) / 16F;
            sprites.put(names.get(i), new class_1058(names.get(i), u, v, u + 1 / 16F, v + 1 / 16F));
        }
        missing = sprites.get(MISSING);
    }

    /** The sprite of a texture, or the missing sprite. */
    public class_1058 method_4608(class_2960 name) {
        return sprites.getOrDefault(name, missing);
    }
}
