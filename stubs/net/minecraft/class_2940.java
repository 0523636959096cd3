/* Stand-in for Minecraft's class_2940 (TrackedData): an id within the entity's data tracker and its handler. */
package net.minecraft;

public record class_2940<T>(int comp_2327, class_2941<T> comp_2328) {
}
