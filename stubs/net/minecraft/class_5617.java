/* Stand-in for Minecraft's class_5617 (EntityRendererProvider): creates an entity type's renderer. */
package net.minecraft;

@FunctionalInterface
public interface class_5617<T extends class_1297> {
    class_897<T> create(class_5618 context);

    /* Stand-in for class_5617.class_5618 (EntityRendererProvider.Context): what renderers are created with. */
    final class class_5618 {
        private final class_898 dispatcher;

        public class_5618(class_898 dispatcher) {
            this.dispatcher = dispatcher;
        }

        public class_898 dispatcher() {
            return dispatcher;
        }
    }
}
