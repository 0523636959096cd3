/* Stand-in for Minecraft's class_8674 (ClientConfigurationNetworkHandler): the client end of a connection being configured. */
package net.minecraft;

public class class_8674 {
}
