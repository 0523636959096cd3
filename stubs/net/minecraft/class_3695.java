/* Stand-in for Minecraft's class_3695 (ProfilerFiller); nothing is profiled here. */
package net.minecraft;

public interface class_3695 {
}
