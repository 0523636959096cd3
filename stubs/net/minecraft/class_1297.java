/* Stand-in for Minecraft's class_1297 (Entity): identity, level and NBT save/load. */
package net.minecraft;

import java.util.UUID;

public class class_1297 {
    private UUID uuid = UUID.randomUUID();
    protected class_1937 level;

    public UUID method_5667() {
        return this.uuid;
    }

    public class_1937 method_37908() {
        return this.level;
    }

    /** Saves the entity into the compound and returns it. */
    public class_2487 method_5647(class_2487 compound) {
        return compound;
    }

    /** Loads the entity from the compound. */
    public void method_5651(class_2487 compound) {
    }
}
