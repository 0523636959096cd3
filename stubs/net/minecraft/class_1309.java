/* Stand-in for Minecraft's class_1309 (LivingEntity). */
package net.minecraft;

public abstract class class_1309 extends class_1297 {
}
