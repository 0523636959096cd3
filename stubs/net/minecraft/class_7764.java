/* Stand-in for Minecraft's class_7764 (SpriteContents): the name of a sprite's texture. */
package net.minecraft;

public class class_7764 {
    private final class_2960 name;

    class_7764(class_2960 name) {
        this.name = name;
    }

    public class_2960 method_45816() {
        return name;
    }
}
