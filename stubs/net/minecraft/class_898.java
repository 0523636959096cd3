/* Stand-in for Minecraft's class_898 (EntityRenderDispatcher): the renderers by entity type and the draw of one entity. */
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;

public class class_898 {
    /** Full block and sky light. */
    private static final int FULL_BRIGHT = 15728880;
    private final Map<class_1299<?>, class_897<?>> renderers = new HashMap<>();

    /** Creates the renderers registered so far (host; done at startup and after a resource reload). */
    void createRenderers() {
        renderers.clear();
        class_5617.class_5618 context = new class_5617.class_5618(this);
        EntityRendererRegistry.providers().forEach((type, provider) -> renderers.put(type, provider.create(context)));
    }

    public int method_23839(class_1297 entity, float partialTick) {
        // Always full light here, unlike the game, which reads the world's light.
        return FULL_BRIGHT;
    }

    public boolean method_3958() {
        return false;
    }

    /** Draws the entity with its renderer, the stack moved to the entity's position relative to the camera. */
    @SuppressWarnings("unchecked")
    <T extends class_1297> void render(T entity, double x, double y, double z, float partialTick, class_4587 stack, class_4597 buffers) {
        class_897<T> renderer = (class_897<T>) renderers.get(entity.method_5864());
        if (renderer == null) return;
        stack.method_22903();
        stack.method_22904(x, y, z);
        renderer.method_3936(entity, entity.method_36454(), partialTick, stack, buffers, method_23839(entity, partialTick));
        stack.method_22909();
    }
}
