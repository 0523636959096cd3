/* Stand-in for the maid mod's Fabric port of Forge's IItemHandlerModifiable: slots of item stacks. */
package cn.sh1rocu.touhoulittlemaid.util.itemhandler;

import net.minecraft.class_1799;

/**
 * Omits extractItem, getSlotLimit and isItemValid of Forge's interface.
 */
public interface IItemHandlerModifiable {
    int getSlots();

    class_1799 getStackInSlot(int slot);

    /** Puts the stack into the slot as far as it fits; returns what did not fit (nothing changes when simulating). */
    class_1799 insertItem(int slot, class_1799 stack, boolean simulate);

    void setStackInSlot(int slot, class_1799 stack);
}
