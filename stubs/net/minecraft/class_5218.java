/* Stand-in for Minecraft's class_5218 (WorldSavePath): a path inside the world folder. */
package net.minecraft;

public final class class_5218 {
    public static final class_5218 field_24188 = new class_5218(".");
    private final String relativePath;

    private class_5218(String relativePath) {
        this.relativePath = relativePath;
    }

    public String method_27423() {
        return this.relativePath;
    }
}
