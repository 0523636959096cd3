/* Stand-in for Minecraft's class_3222 (ServerPlayerEntity). */
package net.minecraft;

public class class_3222 extends class_1657 {
}
