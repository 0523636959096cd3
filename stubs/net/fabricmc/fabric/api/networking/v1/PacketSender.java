/* Stand-in for Fabric API's PacketSender. */
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.class_2561;
import net.minecraft.class_2596;
import net.minecraft.class_8710;

public interface PacketSender {
    class_2596<?> createPacket(class_8710 payload);

    void sendPacket(class_2596<?> packet);

    default void sendPacket(class_8710 payload) {
        this.sendPacket(this.createPacket(payload));
    }

    void disconnect(class_2561 reason);
}
