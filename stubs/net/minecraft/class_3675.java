/* Stand-in for Minecraft's class_3675 (InputConstants): key lookups against the window's key state. */
package net.minecraft;

public class class_3675 {
    public static boolean method_15987(long window, int key) {
        class_1041 main = class_310.method_1551().method_22683();
        return main.method_4490() == window && main.keysDown().contains(key);
    }

    /* Stand-in for class_3675.class_306 (InputConstants.Key): a keyboard key code. */
    public record class_306(int code) {
        public int method_1444() {
            return code;
        }
    }
}
