/* Stand-in for the maid mod's Fabric port of Forge's CombinedInvWrapper: several handlers seen as one, slots in order. */
package cn.sh1rocu.touhoulittlemaid.util.itemhandler;

import net.minecraft.class_1799;

public class CombinedInvWrapper implements IItemHandlerModifiable {
    private final IItemHandlerModifiable[] handlers;

    public CombinedInvWrapper(IItemHandlerModifiable... handlers) {
        this.handlers = handlers;
    }

    @Override
    public int getSlots() {
        int slots = 0;
        for (IItemHandlerModifiable handler : this.handlers) slots += handler.getSlots();
        return slots;
    }

    private IItemHandlerModifiable handler(int[] slot) {
        for (IItemHandlerModifiable handler : this.handlers) {
            if (slot[0] < handler.getSlots()) return handler;
            slot[0] -= handler.getSlots();
        }
        // A slot past the end throws here, unlike Forge's CombinedInvWrapper, where such slots
        // fall to an empty handler and read as an empty stack.
        throw new IndexOutOfBoundsException("Slot out of range");
    }

    @Override
    public class_1799 getStackInSlot(int slot) {
        int[] local = {slot};
        return handler(local).getStackInSlot(local[0]);
    }

    @Override
    public class_1799 insertItem(int slot, class_1799 stack, boolean simulate) {
        int[] local = {slot};
        return handler(local).insertItem(local[0], stack, simulate);
    }

    @Override
    public void setStackInSlot(int slot, class_1799 stack) {
        int[] local = {slot};
        handler(local).setStackInSlot(local[0], stack);
    }
}
