/* Stand-in for Minecraft's class_1282 (DamageSource). */
package net.minecraft;

public class class_1282 {
}
