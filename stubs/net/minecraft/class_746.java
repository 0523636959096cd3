/* Stand-in for Minecraft's class_746 (LocalPlayer): the client copy of the player this client plays. */
package net.minecraft;

import net.fabricmc.fabric.api.event.player.UseEntityCallback;

public class class_746 extends class_1657 {
    public class_746(class_310 minecraft, class_638 level, String name) {
        super(class_1299.field_6097, level, name);
    }

    /** Host: a right-click on an entity's copy on this client, as on the server: the use-entity callbacks, then the interaction. */
    public class_1269 useOnEntity(class_1297 entity, class_1268 hand) {
        class_1269 result = UseEntityCallback.EVENT.invoker().interact(this, this.method_37908(), hand, entity, new class_3966(entity, entity.method_5829().method_1005()));
        if (result != class_1269.field_5811) return result;
        result = UseEntityCallback.EVENT.invoker().interact(this, this.method_37908(), hand, entity, null);
        return result != class_1269.field_5811 ? result : this.interact(entity, hand);
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
    }
}
