/* Stand-in for Minecraft's class_265 (VoxelShape): empty, or a block-wide box from the block's floor up to a height (1: a full cube). */
package net.minecraft;

public final class class_265 {
    static final class_265 EMPTY = new class_265(0.0);
    static final class_265 FULL_CUBE = new class_265(1.0);
    private final double height;

    private class_265(double height) {
        this.height = height;
    }

    static class_265 ofHeight(double height) {
        return height >= 1.0 ? FULL_CUBE : new class_265(height);
    }

    public boolean method_1110() {
        return this.height <= 0.0;
    }

    /** Host: the shape's box at the block position, or null when empty. */
    public class_238 boxAt(class_2338 pos) {
        return this.method_1110() ? null : new class_238(pos.method_10263(), pos.method_10264(), pos.method_10260(), pos.method_10263() + 1, pos.method_10264() + this.height, pos.method_10260() + 1);
    }
}
