/* Stand-in for Minecraft's class_634 (ClientPlayNetworkHandler): the client end of the play connection. */
package net.minecraft;

public class class_634 {
}
