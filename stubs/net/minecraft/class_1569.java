/* Stand-in for Minecraft's class_1569 (Monster). */
package net.minecraft;

public interface class_1569 {
}
