/* Stand-in for Minecraft's class_1921 (RenderType): a named draw state, optionally bound to a texture. */
package net.minecraft;

import java.util.Objects;

/**
 * Keeps only a name and texture, equal when both match; the game's layers also carry draw state.
 */
public class class_1921 {
    private final String name;
    private final class_2960 texture;

    private class_1921(String name, class_2960 texture) {
        this.name = name;
        this.texture = texture;
    }

    public static class_1921 method_23578(class_2960 texture) {
        return new class_1921("entity_cutout_no_cull", texture);
    }

    public static class_1921 method_23580(class_2960 texture) {
        return new class_1921("entity_translucent", texture);
    }

    public static class_1921 method_23594() {
        return new class_1921("lines", null);
    }

    public static class_1921 method_49042() {
        return new class_1921("debug_quads", null);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_1921 t && t.name.equals(name) && Objects.equals(t.texture, texture);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, texture);
    }

    @Override
    public String toString() {
        return texture == null ? name : name + "[" + texture + "]";
    }
}
