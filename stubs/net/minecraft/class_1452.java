/* Stand-in for Minecraft's class_1452 (PigEntity): a peaceful mob of 10 health. */
package net.minecraft;

public class class_1452 extends class_1308 {
    public class_1452(class_1299<? extends class_1452> type, class_1937 level) {
        super(type, level);
        this.maxHealth = 10.0F;
        this.method_6033(10.0F);
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
    }
}
