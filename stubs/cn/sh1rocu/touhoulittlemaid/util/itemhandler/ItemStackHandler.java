/* Stand-in for the maid mod's Fabric port of Forge's ItemStackHandler: a fixed number of slots. */
package cn.sh1rocu.touhoulittlemaid.util.itemhandler;

import java.util.Arrays;

import net.minecraft.class_1799;

public class ItemStackHandler implements IItemHandlerModifiable {
    private final class_1799[] stacks;

    public ItemStackHandler(int size) {
        this.stacks = new class_1799[size];
        Arrays.fill(this.stacks, class_1799.field_8037);
    }

    @Override
    public int getSlots() {
        return this.stacks.length;
    }

    @Override
    public class_1799 getStackInSlot(int slot) {
        return this.stacks[slot];
    }

    @Override
    public void setStackInSlot(int slot, class_1799 stack) {
        this.stacks[slot] = stack;
    }

    /**
     * Unlike Forge's ItemStackHandler, nothing here checks isItemValid, applies a slot limit or
     * calls onContentsChanged. The only cap is the item's own max stack size.
     */
    @Override
    public class_1799 insertItem(int slot, class_1799 stack, boolean simulate) {
        if (stack.method_7960()) return class_1799.field_8037;
        class_1799 existing = this.stacks[slot];
        int limit = stack.method_7914();
        if (!existing.method_7960()) {
            if (!class_1799.method_31577(stack, existing)) return stack;
            limit -= existing.method_7947();
        }
        if (limit <= 0) return stack;
        int moved = Math.min(limit, stack.method_7947());
        if (!simulate) {
            if (existing.method_7960()) {
                class_1799 put = stack.method_7972();
                put.method_7939(moved);
                this.stacks[slot] = put;
            } else {
                existing.method_7933(moved);
            }
        }
        if (moved == stack.method_7947()) return class_1799.field_8037;
        class_1799 rest = stack.method_7972();
        rest.method_7939(stack.method_7947() - moved);
        return rest;
    }
}
