/* Stand-in for Minecraft's class_897 (EntityRenderer). */
package net.minecraft;

import net.minecraft.client.main.Trace;

public abstract class class_897<T extends class_1297> {
    protected final class_898 field_4676;
    protected float field_4673 = 0.5F;

    protected class_897(class_5617.class_5618 context) {
        this.field_4676 = context.dispatcher();
    }

    public abstract class_2960 method_3931(T entity);

    /**
     * Empty here; the game's render draws the entity's name tag when shown.
     */
    public void method_3936(T entity, float yaw, float partialTick, class_4587 stack, class_4597 buffers, int light) {
    }

    protected void method_3926(T entity, class_2561 text, class_4587 stack, class_4597 buffers, int light, float partialTick) {
        Trace.log("draw", "name_tag " + entity + " " + text.getString());
    }
}
