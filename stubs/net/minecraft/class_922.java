/* Stand-in for Minecraft's class_922 (LivingEntityRenderer): its render is method_4054. */
package net.minecraft;

public abstract class class_922<T extends class_1309> extends class_897<T> {
    protected class_922(class_5617.class_5618 context) {
        super(context);
    }

    @Override
    public void method_3936(T entity, float yaw, float partialTick, class_4587 stack, class_4597 buffers, int light) {
        method_4054(entity, yaw, partialTick, stack, buffers, light);
    }

    /**
     * Draws no model or layers, unlike the game's living entity render.
     */
    public void method_4054(T entity, float yaw, float partialTick, class_4587 stack, class_4597 buffers, int light) {
        super.method_3936(entity, yaw, partialTick, stack, buffers, light);
    }
}
