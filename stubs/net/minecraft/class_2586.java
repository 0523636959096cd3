/* Stand-in for Minecraft's class_2586 (BlockEntity): data kept at a block position. */
package net.minecraft;

public abstract class class_2586 {
    private final class_2338 pos;
    private final class_2680 state;
    protected class_1937 field_11863;

    /**
     * The type argument is ignored here; the game's block entity keeps it.
     */
    protected class_2586(class_2591<?> type, class_2338 pos, class_2680 state) {
        this.pos = pos;
        this.state = state;
    }

    public class_2338 method_11016() {
        return this.pos;
    }

    public class_2680 method_11010() {
        return this.state;
    }

    public void method_31662(class_1937 world) {
        this.field_11863 = world;
    }
}
