/* Stand-in for Minecraft's class_5944 (ShaderProgram): a named shader. */
package net.minecraft;

public class class_5944 {
    private final String name;

    class_5944(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
