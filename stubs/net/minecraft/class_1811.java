/* Stand-in for Minecraft's class_1811 (RangedWeaponItem). */
package net.minecraft;

public abstract class class_1811 extends class_1792 {
    public class_1811(class_1792.class_1793 settings) {
        super(settings.method_7889(1));
    }
}
