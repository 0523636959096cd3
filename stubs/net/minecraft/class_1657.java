/* Stand-in for Minecraft's class_1657 (PlayerEntity): name, inventory, abilities, messages (logged), attack and interaction, tick. */
package net.minecraft;

import net.minecraft.client.main.Trace;

public abstract class class_1657 extends class_1309 {
    private final String name;
    private final class_1661 inventory = new class_1661(this);
    private final class_1656 abilities = new class_1656();

    protected class_1657(class_1299<? extends class_1657> type, class_1937 level, String name) {
        super(type, level);
        this.name = name;
    }

    public class_1661 method_31548() {
        return this.inventory;
    }

    public class_1656 method_31549() {
        return this.abilities;
    }

    @Override
    public class_2561 method_5477() {
        return class_2561.method_43470(this.name);
    }

    @Override
    public class_1799 method_5998(class_1268 hand) {
        return hand == class_1268.field_5808 ? this.inventory.method_7391() : this.inventory.method_5438(40);
    }

    @Override
    public void method_6122(class_1268 hand, class_1799 stack) {
        this.inventory.method_5447(hand == class_1268.field_5808 ? this.inventory.field_7545 : 40, stack);
    }

    /** A message to this player: the action bar when overlay, else chat. */
    public void method_7353(class_2561 message, boolean overlay) {
        Trace.log(overlay ? "actionbar" : "chat", this.name + ": " + message.getString());
    }

    @Override
    public void method_43496(class_2561 message) {
        this.method_7353(message, false);
    }

    /** Hits the target with the held item (1 damage, 4 with a sword). */
    public void method_7324(class_1297 target) {
        if (!target.method_5863() || this.method_37908().method_8608()) return;
        // Damage is fixed in this stub: 4 with any sword, else 1. Minecraft reads the attack
        // damage attribute and scales it by attack cooldown, critical hits and enchantments.
        float damage = this.method_6047().method_7909() instanceof class_1829 ? 4.0F : 1.0F;
        this.method_6104(class_1268.field_5808);
        if (target instanceof class_1309 living) living.method_5643(class_1282.of(this.method_37908(), class_8111.PLAYER_ATTACK, this), damage);
    }

    /** Host: right-click on an entity: the entity's own interaction, then the held item's use on it. */
    public class_1269 interact(class_1297 entity, class_1268 hand) {
        class_1269 result = entity.method_5688(this, hand);
        if (result != class_1269.field_5811) return result;
        class_1799 stack = this.method_5998(hand);
        if (!stack.method_7960() && entity instanceof class_1309 living) return stack.method_7920(this, living, hand);
        return class_1269.field_5811;
    }

    @Override
    public void method_5773() {
        super.method_5773();
    }

    /** Saves the inventory as the game does: Inventory (stacks with their Slot, 150 the offhand) and SelectedItemSlot. */
    @Override
    protected void method_5652(class_2487 compound) {
        super.method_5652(compound);
        class_2499 items = new class_2499();
        // Only the main and offhand slots are saved here; Minecraft also saves the four armor
        // slots as Slot 100 to 103.
        for (int slot = 0; slot <= 40; slot++) {
            class_1799 stack = this.inventory.method_5438(slot);
            if (stack.method_7960()) continue;
            class_2487 tag = (class_2487) stack.method_57375(this.method_37908().method_30349());
            tag.method_10567("Slot", (byte) (slot == 40 ? 150 : slot));
            items.add(tag);
        }
        compound.method_10566("Inventory", items);
        compound.method_10569("SelectedItemSlot", this.inventory.field_7545);
    }

    @Override
    protected void method_5749(class_2487 compound) {
        super.method_5749(compound);
        class_2499 items = compound.method_10554("Inventory", 10);
        for (int i = 0; i < items.size(); i++) {
            class_2487 tag = (class_2487) items.get(i);
            int slot = tag.method_10571("Slot") & 255;
            this.inventory.method_5447(slot == 150 ? 40 : slot, class_1799.method_57359(this.method_37908().method_30349(), tag));
        }
        this.inventory.field_7545 = compound.method_10550("SelectedItemSlot");
    }

    @Override
    public String toString() {
        return "Player " + this.name;
    }
}
