/* Stand-in for Minecraft's class_5575 (TypeFilter): casts to a class or gives null. */
package net.minecraft;

public interface class_5575<B, T extends B> {
    static <B, T extends B> class_5575<B, T> method_31795(Class<T> type) {
        return value -> type.isInstance(value) ? type.cast(value) : null;
    }

    T method_31796(B value);
}
