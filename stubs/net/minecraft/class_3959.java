/* Stand-in for Minecraft's class_3959 (RaycastContext): a segment and which block shapes and fluids stop it. */
package net.minecraft;

public class class_3959 {
    final class_243 start;
    final class_243 end;
    final class_3960 shapeType;
    final class_242 fluidHandling;

    public class_3959(class_243 start, class_243 end, class_3960 shapeType, class_242 fluidHandling, class_1297 entity) {
        this.start = start;
        this.end = end;
        this.shapeType = shapeType;
        this.fluidHandling = fluidHandling;
    }

    /** Whether the state stops the ray: collider shape (or any non-air block for outlines), or a fluid when fluids count. */
    boolean stops(class_2680 state, class_1922 world, class_2338 pos) {
        // Outlines count any non-air block here; Minecraft tests the outline shape.
        boolean shape = this.shapeType == class_3960.field_17558 ? !state.method_26220(world, pos).method_1110() : !state.method_26215();
        return shape || this.fluidHandling != class_242.field_1348 && !state.method_26227().method_15769();
    }

    /** Block shapes: collider (field_17558) or outline (field_17559). */
    public enum class_3960 {
        field_17558,
        field_17559
    }

    /** Fluid handling: none (field_1348), source only (field_1345), any (field_1347). */
    public enum class_242 {
        field_1348,
        field_1345,
        field_1347
    }
}
