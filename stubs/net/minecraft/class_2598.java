/* Stand-in for Minecraft's class_2598 (NetworkSide). */
package net.minecraft;

public enum class_2598 {
    field_11941,
    field_11942
}
