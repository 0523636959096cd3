/* Stand-in for Minecraft's class_1657 (PlayerEntity). */
package net.minecraft;

public abstract class class_1657 extends class_1309 {
    public class_1799 method_5998(class_1268 hand) {
        return class_1799.field_8037;
    }
}
