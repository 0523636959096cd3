/* Stand-in for Minecraft's class_8605 (ServerPlayerConfigurationTask): a step of the configuration phase, started with a packet sender, ended by its key. */
package net.minecraft;

import java.util.function.Consumer;

public interface class_8605 {
    void method_52376(Consumer<class_2596<?>> sender);

    class_8606 method_52375();

    record class_8606(String comp_1617) {
        @Override
        public String toString() {
            return this.comp_1617;
        }
    }
}
