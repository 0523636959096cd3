/* Stand-in for Minecraft's class_4174 (FoodComponent). */
package net.minecraft;

public record class_4174(int nutrition, float saturation) {
}
