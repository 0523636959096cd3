/* Stand-in for Minecraft's class_161 (Advancement): the criteria that complete it. */
package net.minecraft;

import java.util.Set;

public record class_161(Set<String> criteria) {
}
