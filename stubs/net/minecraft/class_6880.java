/* Stand-in for Minecraft's class_6880 (RegistryEntry): a value, by reference into a registry or direct. */
package net.minecraft;

public interface class_6880<T> {
    T comp_349();

    static <T> class_6880<T> method_40223(T value) {
        return () -> value;
    }

    /** A registered entry. */
    final class class_6883<T> implements class_6880<T> {
        private final class_5321<T> key;
        private final T value;

        class_6883(class_5321<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        public class_5321<T> method_40237() {
            return this.key;
        }

        @Override
        public T comp_349() {
            return this.value;
        }

        @Override
        public String toString() {
            // Minecraft's text also shows the registry and the value.
            return "Reference{" + this.key.method_29177() + "}";
        }
    }
}
