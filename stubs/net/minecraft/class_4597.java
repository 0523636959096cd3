/* Stand-in for Minecraft's class_4597 (MultiBufferSource): vertex consumers by render type. */
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.main.Trace;

public interface class_4597 {
    class_4588 getBuffer(class_1921 type);

    /* Stand-in for class_4597.class_4598 (BufferSource): one recording buffer per render type; ending a batch logs it. */
    class class_4598 implements class_4597 {
        private final Map<class_1921, class_287> open = new LinkedHashMap<>();
        private final Map<class_1921, List<class_287.Vertex>> drawn = new LinkedHashMap<>();

        @Override
        public class_4588 getBuffer(class_1921 type) {
            // Minecraft's shared buffer ends the previous type's batch on a type switch; here
            // every type stays open until ended.
            return open.computeIfAbsent(type, t -> new class_287(t.toString()));
        }

        public void method_22994(class_1921 type) {
            class_287 buffer = open.remove(type);
            if (buffer == null || buffer.vertices().isEmpty()) return;
            drawn.put(type, List.copyOf(buffer.vertices()));
            Trace.log("draw", type + " " + buffer.vertices().size());
        }

        public void method_22993() {
            for (class_1921 type : new ArrayList<>(open.keySet())) method_22994(type);
        }

        /** The vertices of the last batch of this type that was drawn (host). */
        public List<class_287.Vertex> drawn(class_1921 type) {
            return drawn.getOrDefault(type, List.of());
        }
    }
}
