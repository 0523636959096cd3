/* Stand-in for Minecraft's class_3222 (ServerPlayerEntity): its server, connection, world and advancements. */
package net.minecraft;

import net.fabricmc.fabric.api.entity.event.v1.ServerEntityWorldChangeEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    public final MinecraftServer field_13995;
    public class_3244 field_13987;
    private final class_2985 advancements;

    public class_3222(MinecraftServer server, class_3218 world, String name) {
        super(class_1299.field_6097, world, name);
        this.field_13995 = server;
        this.advancements = new class_2985(this);
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
    }

    public class_3218 method_51469() {
        return (class_3218) this.method_37908();
    }

    @Override
    public MinecraftServer method_5682() {
        return this.field_13995;
    }

    public class_2985 method_14236() {
        return this.advancements;
    }

    /** Host: a right-click on an entity as the client sends it: first at the aimed point, then plain; each offered to the callback first. */
    public class_1269 useOnEntity(class_1297 entity, class_1268 hand) {
        // The aimed point is the box centre here, not where the player looked.
        class_1269 result = UseEntityCallback.EVENT.invoker().interact(this, this.method_37908(), hand, entity, new class_3966(entity, entity.method_5829().method_1005()));
        if (result != class_1269.field_5811) return result;
        result = UseEntityCallback.EVENT.invoker().interact(this, this.method_37908(), hand, entity, null);
        return result != class_1269.field_5811 ? result : this.interact(entity, hand);
    }

    /** Host: a right-click on a block: the callback (no block behaviour beyond it). */
    public class_1269 useOnBlock(class_1268 hand, class_3965 hit) {
        return UseBlockCallback.EVENT.invoker().interact(this, this.method_37908(), hand, hit);
    }

    /** Host: starts using the held item when it has a use time (food). */
    public void useItem(class_1268 hand) {
        if (this.method_5998(hand).method_7935(this) > 0) this.method_6019(hand);
    }
}
