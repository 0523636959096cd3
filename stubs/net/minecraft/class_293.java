/* Stand-in for Minecraft's class_293 (VertexFormat): a named vertex layout. */
package net.minecraft;

public class class_293 {
    private final String name;

    class_293(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    /* Stand-in for class_293.class_5596 (VertexFormat.Mode). */
    public enum class_5596 {
        field_27382
    }
}
