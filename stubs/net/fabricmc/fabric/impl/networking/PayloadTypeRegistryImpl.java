/* Part of the stand-in Fabric API networking: the payload types and codecs of one phase and direction. */
package net.fabricmc.fabric.impl.networking;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;
import net.minecraft.client.main.Trace;

public final class PayloadTypeRegistryImpl implements PayloadTypeRegistry<class_2540> {
    public static final PayloadTypeRegistryImpl PLAY_S2C = new PayloadTypeRegistryImpl("play S2C");
    public static final PayloadTypeRegistryImpl PLAY_C2S = new PayloadTypeRegistryImpl("play C2S");
    public static final PayloadTypeRegistryImpl CONFIGURATION_S2C = new PayloadTypeRegistryImpl("configuration S2C");
    public static final PayloadTypeRegistryImpl CONFIGURATION_C2S = new PayloadTypeRegistryImpl("configuration C2S");

    private final String name;
    private final Map<class_2960, class_9139<? super class_2540, ?>> codecs = new HashMap<>();

    private PayloadTypeRegistryImpl(String name) {
        this.name = name;
    }

    @Override
    public <T extends class_8710> class_8710.class_9154<T> register(class_8710.class_9154<T> id, class_9139<? super class_2540, T> codec) {
        if (this.codecs.putIfAbsent(id.comp_2242(), codec) != null) {
            throw new IllegalArgumentException("Packet type " + id.comp_2242() + " is already registered for " + this.name);
        }
        // Each registration is also written to the trace log, which Fabric API's own payload
        // registry does not do.
        Trace.log("register", "payload " + this.name + " " + id.comp_2242());
        return id;
    }

    public class_9139<? super class_2540, ?> codec(class_2960 id) {
        return this.codecs.get(id);
    }

    @Override
    public String toString() {
        return this.name;
    }
}
