/* Stand-in for Minecraft's class_1937 (World). */
package net.minecraft;

public abstract class class_1937 {
}
