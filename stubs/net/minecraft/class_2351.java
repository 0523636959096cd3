/* Stand-in for Minecraft's class_2351 (Direction.Axis). */
package net.minecraft;

public enum class_2351 {
    field_11048,
    field_11052,
    field_11051;

    public boolean method_10179() {
        return this != field_11052;
    }
}
