/* Stand-in for Minecraft's class_1661 (PlayerInventory): 36 main slots (0-8 hotbar), the selected slot and the offhand. */
package net.minecraft;

public class class_1661 {
    private final class_1799[] main = new class_1799[36];
    private class_1799 offHand = class_1799.field_8037;
    public int field_7545;
    public final class_1657 field_7546;

    public class_1661(class_1657 player) {
        this.field_7546 = player;
        java.util.Arrays.fill(this.main, class_1799.field_8037);
    }

    public int method_5439() {
        // Reports 37 slots, the main ones plus the offhand; Minecraft's inventory also counts four
        // armor slots and reports 41.
        return this.main.length + 1;
    }

    /** Slots 0-35 are the main inventory, 40 the offhand. */
    public class_1799 method_5438(int slot) {
        if (slot == 40) return this.offHand;
        return slot >= 0 && slot < this.main.length ? this.main[slot] : class_1799.field_8037;
    }

    public void method_5447(int slot, class_1799 stack) {
        if (slot == 40) this.offHand = stack;
        else if (slot >= 0 && slot < this.main.length) this.main[slot] = stack;
    }

    public class_1799 method_7391() {
        return this.main[this.field_7545];
    }

    /** Puts the stack into matching stacks, then empty slots; false when some is left. */
    public boolean method_7394(class_1799 stack) {
        // Unlike Minecraft, which tries the selected slot and the offhand first, this stub goes
        // through the main slots in order.
        for (int i = 0; i < this.main.length && !stack.method_7960(); i++) {
            class_1799 s = this.main[i];
            if (!s.method_7960() && class_1799.method_31577(s, stack) && s.method_7947() < s.method_7914()) {
                int moved = Math.min(stack.method_7947(), s.method_7914() - s.method_7947());
                s.method_7933(moved);
                stack.method_7934(moved);
            }
        }
        for (int i = 0; i < this.main.length && !stack.method_7960(); i++) {
            if (this.main[i].method_7960()) {
                this.main[i] = stack.method_7972();
                stack.method_7939(0);
            }
        }
        return stack.method_7960();
    }
}
