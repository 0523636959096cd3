/* Stand-in for Minecraft's class_776 (BlockRenderDispatcher): baked block models; this game bakes the vanilla cake model for each bite count. */
package net.minecraft;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class class_776 {
    private final class_1059 atlas;

    public class_776(class_1059 atlas) {
        this.atlas = atlas;
    }

    public class_1087 method_3349(class_2680 state) {
        // Any block but the cake gets a full cube textured with missingno in this stub, unlike
        // Minecraft, which gives each block state its own baked model.
        if (state.method_26204() != class_2246.field_10183) {
            return cube(0, 0, 0, 16, 16, 16, face -> "missingno", false);
        }
        int bites = state.method_11654(class_2272.field_10739);
        // The vanilla cake: one box from (1 + 2 * bites, 0, 1) to (15, 8, 15); the cut west face shows the inside.
        return cube(1 + 2 * bites, 0, 1, 15, 8, 15, face -> switch (face) {
            case field_11033 -> "block/cake_bottom";
            case field_11036 -> "block/cake_top";
            case field_11039 -> bites > 0 ? "block/cake_inner" : "block/cake_side";
            default -> "block/cake_side";
        }, true);
    }

    private class_1087 cube(float x1, float y1, float z1, float x2, float y2, float z2,
                            java.util.function.Function<class_2350, String> texture, boolean cullBottom) {
        Map<class_2350, List<class_777>> culled = new EnumMap<>(class_2350.class);
        List<class_777> unculled = new ArrayList<>();
        for (class_2350 face : class_2350.values()) {
            class_1058 sprite = atlas.method_4608(class_2960.method_60655("minecraft", texture.apply(face)));
            class_777 quad = new class_777(bake(face, x1 / 16, y1 / 16, z1 / 16, x2 / 16, y2 / 16, z2 / 16, sprite), face);
            if (cullBottom && face == class_2350.field_11033) culled.computeIfAbsent(face, f -> new ArrayList<>()).add(quad);
            else unculled.add(quad);
        }
        return (state, cullFace, random) -> cullFace == null ? unculled : culled.getOrDefault(cullFace, List.of());
    }

    /** Corners counter-clockwise seen from outside, with the UVs a face gets from its element's bounds. */
    private static int[] bake(class_2350 face, float x1, float y1, float z1, float x2, float y2, float z2, class_1058 sprite) {
        float[][] corners = switch (face) {
            case field_11033 -> new float[][]{{x1, y1, z2}, {x1, y1, z1}, {x2, y1, z1}, {x2, y1, z2}};
            case field_11036 -> new float[][]{{x1, y2, z1}, {x1, y2, z2}, {x2, y2, z2}, {x2, y2, z1}};
            case field_11043 -> new float[][]{{x2, y2, z1}, {x2, y1, z1}, {x1, y1, z1}, {x1, y2, z1}};
            case field_11035 -> new float[][]{{x1, y2, z2}, {x1, y1, z2}, {x2, y1, z2}, {x2, y2, z2}};
            case field_11039 -> new float[][]{{x1, y2, z1}, {x1, y1, z1}, {x1, y1, z2}, {x1, y2, z2}};
            case field_11034 -> new float[][]{{x2, y2, z2}, {x2, y1, z2}, {x2, y1, z1}, {x2, y2, z1}};
        };
        float[] uv = switch (face) {
            case field_11033 -> new float[]{x1, 1 - z2, x2, 1 - z1};
            case field_11036 -> new float[]{x1, z1, x2, z2};
            case field_11043 -> new float[]{1 - x2, 1 - y2, 1 - x1, 1 - y1};
            case field_11035 -> new float[]{x1, 1 - y2, x2, 1 - y1};
            case field_11039 -> new float[]{z1, 1 - y2, z2, 1 - y1};
            case field_11034 -> new float[]{1 - z2, 1 - y2, 1 - z1, 1 - y1};
        };
        int normal = (face.method_10148() * 127 & 255) | (face.method_10164() * 127 & 255) << 8 | (face.method_10165() * 127 & 255) << 16;
        int[] data = new int[32];
        for (int i = 0; i < 4; i++) {
            int o = i * 8;
            data[o] = Float.floatToRawIntBits(corners[i][0]);
            data[o + 1] = Float.floatToRawIntBits(corners[i][1]);
            data[o + 2] = Float.floatToRawIntBits(corners[i][2]);
            data[o + 3] = -1;
            data[o + 4] = Float.floatToRawIntBits(sprite.method_4580(i < 2 ? uv[0] : uv[2]));
            data[o + 5] = Float.floatToRawIntBits(sprite.method_4570(i == 0 || i == 3 ? uv[1] : uv[3]));
            data[o + 7] = normal;
        }
        return data;
    }
}
