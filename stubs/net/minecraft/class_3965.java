/* Stand-in for Minecraft's class_3965 (BlockHitResult). */
package net.minecraft;

public class class_3965 extends class_239 {
    private final class_2338 blockPos;
    private final boolean missed;

    /**
     * Drops side and insideBlock, unlike Minecraft's BlockHitResult, which stores and returns
     * them.
     */
    public class_3965(class_243 pos, class_2350 side, class_2338 blockPos, boolean insideBlock) {
        this(false, pos, blockPos);
    }

    private class_3965(boolean missed, class_243 pos, class_2338 blockPos) {
        super(pos);
        this.missed = missed;
        this.blockPos = blockPos;
    }

    public static class_3965 method_17778(class_243 pos, class_2350 side, class_2338 blockPos) {
        return new class_3965(true, pos, blockPos);
    }

    public class_2338 method_17777() {
        return this.blockPos;
    }

    @Override
    public class_239.class_240 method_17783() {
        return this.missed ? class_239.class_240.field_1333 : class_239.class_240.field_1332;
    }
}
