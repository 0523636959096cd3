/* Stand-in for Minecraft's class_761 (LevelRenderer): line boxes, and the level pass that draws the client world's entities between the Fabric world render events. */
package net.minecraft;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class class_761 {
    /** The twelve edges of a box, each drawn as a line from corner to corner. */
    public static void method_22980(class_4587 stack, class_4588 consumer, double x1, double y1, double z1, double x2, double y2,
                                    double z2, float red, float green, float blue, float alpha) {
        float[][] c = new float[8][];
        for (int i = 0; i < 8; i++) {
            c[i] = new float[]{(float) ((i & 1) == 0 ? x1 : x2), (float) ((i & 2) == 0 ? y1 : y2), (float) ((i & 4) == 0 ? z1 : z2)};
        }
        int[][] edges = {{0, 1}, {2, 3}, {4, 5}, {6, 7}, {0, 2}, {1, 3}, {4, 6}, {5, 7}, {0, 4}, {1, 5}, {2, 6}, {3, 7}};
        class_4587.class_4665 pose = stack.method_23760();
        for (int[] edge : edges) {
            float[] a = c[edge[0]], b = c[edge[1]];
            // Each edge's normal comes from its own direction here, unlike Minecraft, which writes
            // a fixed positive unit normal for each axis, so the two differ where a box's bounds
            // are given high to low.
            Vector3f normal = new Vector3f(b[0] - a[0], b[1] - a[1], b[2] - a[2]).normalize();
            consumer.method_56824(pose, a[0], a[1], a[2]).method_22915(red, green, blue, alpha).method_60831(pose, normal.x, normal.y, normal.z);
            consumer.method_56824(pose, b[0], b[1], b[2]).method_22915(red, green, blue, alpha).method_60831(pose, normal.x, normal.y, normal.z);
        }
    }

    public static void method_22982(class_4587 stack, class_4588 consumer, class_238 box, float red, float green, float blue, float alpha) {
        method_22980(stack, consumer, box.field_1323, box.field_1322, box.field_1321, box.field_1320, box.field_1325, box.field_1324,
                red, green, blue, alpha);
    }

    /**
     * Draws the level (host): BEFORE_ENTITIES, every entity but the camera's (camera-relative, unrotated stack),
     * entity batches drawn, AFTER_ENTITIES, AFTER_TRANSLUCENT, END, remaining batches drawn.
     */
    void renderLevel(class_310 minecraft, class_9779 tickCounter, float partialTick, class_4184 camera, Matrix4f view, Matrix4f projection) {
        class_638 level = minecraft.field_1687;
        class_4597.class_4598 buffers = minecraft.method_22940().method_23000();
        class_4587 viewStack = new class_4587();
        viewStack.method_23760().method_23761().set(view);
        viewStack.method_23760().method_23762().set(view);
        WorldRenderContext context = new WorldRenderContext(viewStack, tickCounter, camera, projection, new Matrix4f(view));
        WorldRenderEvents.BEFORE_ENTITIES.invoker().beforeEntities(context);
        class_243 eye = camera.method_19326();
        for (class_1297 entity : level.method_18112()) {
            // The player is skipped in every camera mode in this stub, unlike Minecraft, which
            // still draws the camera's own entity in third person and while it sleeps.
            if (entity == minecraft.field_1724) continue;
            double x = entity.field_6014 + (entity.method_23317() - entity.field_6014) * partialTick;
            double y = entity.field_6036 + (entity.method_23318() - entity.field_6036) * partialTick;
            double z = entity.field_5969 + (entity.method_23321() - entity.field_5969) * partialTick;
            minecraft.method_1561().render(entity, x - eye.field_1352, y - eye.field_1351, z - eye.field_1350, partialTick, new class_4587(), buffers);
        }
        buffers.method_22993();
        WorldRenderEvents.AFTER_ENTITIES.invoker().afterEntities(context);
        WorldRenderEvents.AFTER_TRANSLUCENT.invoker().afterTranslucent(context);
        WorldRenderEvents.END.invoker().onEnd(context);
        buffers.method_22993();
    }
}
