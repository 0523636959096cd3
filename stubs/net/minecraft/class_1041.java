/* Stand-in for Minecraft's class_1041 (Window): an 854x480 window at GUI scale 2 that remembers which keys are down. */
package net.minecraft;

import java.util.HashSet;
import java.util.Set;

public class class_1041 {
    private static final long HANDLE = 1L;
    private final Set<Integer> keysDown = new HashSet<>();
    /**
     * Fixed in this stub; the real window follows resizing.
     */
    private final int width = 854;
    private final int height = 480;
    private final int scale = 2;

    public long method_4490() {
        return HANDLE;
    }

    public int method_4480() {
        return width;
    }

    public int method_4507() {
        return height;
    }

    public int method_4486() {
        return width / scale;
    }

    public int method_4502() {
        return height / scale;
    }

    /** Key state, kept by the keyboard handler (host). */
    Set<Integer> keysDown() {
        return keysDown;
    }
}
