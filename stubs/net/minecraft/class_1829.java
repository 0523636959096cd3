/* Stand-in for Minecraft's class_1829 (SwordItem). */
package net.minecraft;

public class class_1829 extends class_1792 {
    public class_1829(class_1792.class_1793 settings) {
        super(settings.method_7889(1));
    }
}
