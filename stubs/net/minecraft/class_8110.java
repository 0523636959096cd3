/* Stand-in for Minecraft's class_8110 (DamageType): the message id and exhaustion of a kind of damage (data-driven). */
package net.minecraft;

public record class_8110(String msgId, float exhaustion) {
}
