/* Stand-in for Minecraft's class_2168 (ServerCommandSource). */
package net.minecraft;

public class class_2168 {
}
