/* Stand-in for Minecraft's class_2272 (CakeBlock). */
package net.minecraft;

/**
 * Adds one property but none of the cake's behavior.
 */
public class class_2272 extends class_2248 {
    public static final class_2758 field_10739 = class_2741.field_12537;

    public class_2272(class_4970.class_2251 settings) {
        super(settings);
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_10739);
    }
}
