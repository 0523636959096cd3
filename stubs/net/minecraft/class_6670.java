/* Stand-in for Minecraft's class_6670 (LivingTargetCache): the living entities a mob currently sees. */
package net.minecraft;

import java.util.List;

public class class_6670 {
    private final List<class_1309> visible;

    public class_6670(class_1309 owner, List<class_1309> entities) {
        this.visible = entities.stream().filter(owner::method_6057).toList();
    }

    public boolean method_38972(class_1309 entity) {
        return this.visible.contains(entity);
    }
}
