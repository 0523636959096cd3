/* Stand-in for Minecraft's class_7260 (WardenEntity): a big hostile mob of 500 health. */
package net.minecraft;

public class class_7260 extends class_1308 implements class_1569 {
    public class_7260(class_1299<? extends class_7260> type, class_1937 level) {
        super(type, level);
        this.maxHealth = 500.0F;
        this.method_6033(500.0F);
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
    }
}
