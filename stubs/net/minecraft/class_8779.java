/* Stand-in for Minecraft's class_8779 (AdvancementEntry). */
package net.minecraft;

public class class_8779 {
}
