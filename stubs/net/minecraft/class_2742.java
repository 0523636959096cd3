/* Stand-in for Minecraft's class_2742 (BedPart). */
package net.minecraft;

public enum class_2742 {
    field_12560,
    field_12557
}
