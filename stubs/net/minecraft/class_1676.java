/* Stand-in for Minecraft's class_1676 (ProjectileEntity): the entity that shot it. */
package net.minecraft;

public abstract class class_1676 extends class_1297 {
    private class_1297 owner;

    protected class_1676(class_1299<? extends class_1676> type, class_1937 level) {
        super(type, level);
    }

    public class_1297 method_24921() {
        // Always null here; nothing sets it, unlike Minecraft's setOwner.
        return this.owner;
    }
}
