/* Stand-in for Minecraft's class_6382 (NarrationElementOutput); narration is not produced here. */
package net.minecraft;

public interface class_6382 {
}
