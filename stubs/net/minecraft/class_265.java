/* Stand-in for Minecraft's class_265 (VoxelShape): empty or a full block cube. */
package net.minecraft;

public final class class_265 {
    static final class_265 EMPTY = new class_265(false);
    static final class_265 FULL_CUBE = new class_265(true);
    private final boolean full;

    private class_265(boolean full) {
        this.full = full;
    }

    public boolean method_1110() {
        return !this.full;
    }

    /** Host: the shape's box at the block position, or null when empty. */
    public class_238 boxAt(class_2338 pos) {
        return this.full ? new class_238(pos) : null;
    }
}
