/* Stand-in for Minecraft's class_11 (Path): a straight path to a target, and whether the target can be stood on. */
package net.minecraft;

public class class_11 {
    private final class_243 target;
    private final boolean reachesTarget;

    /** Host: a path ending at the position. */
    public class_11(class_243 target, boolean reachesTarget) {
        this.target = target;
        this.reachesTarget = reachesTarget;
    }

    public boolean method_21655() {
        return this.reachesTarget;
    }

    /** Host: the end position. */
    public class_243 target() {
        return this.target;
    }
}
