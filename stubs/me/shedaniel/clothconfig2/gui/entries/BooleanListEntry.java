/* Stand-in for Cloth Config's BooleanListEntry. */
package me.shedaniel.clothconfig2.gui.entries;

import java.util.function.Consumer;

import net.minecraft.class_2561;

public class BooleanListEntry extends TooltipListEntry<Boolean> {
    public BooleanListEntry(class_2561 fieldName, boolean value, Boolean defaultValue, class_2561[] tooltip, Consumer<Boolean> saveConsumer) {
        super(fieldName, value, defaultValue, tooltip, null, saveConsumer);
    }

    @Override
    protected Boolean parse(String text) {
        // Cloth Config flips a toggle button; here text other than true or false gives null.
        return text.equals("true") ? Boolean.TRUE : text.equals("false") ? Boolean.FALSE : null;
    }
}
