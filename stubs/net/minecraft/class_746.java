/* Stand-in for Minecraft's class_746 (LocalPlayer): the client copy of the player this client plays. */
package net.minecraft;

public class class_746 extends class_1657 {
    public class_746(class_310 minecraft, class_638 level, String name) {
        super(class_1299.field_6097, level, name);
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
    }
}
