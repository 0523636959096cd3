/* Stand-in for Cloth Config's IntegerListEntry. */
package me.shedaniel.clothconfig2.gui.entries;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.class_2561;

public class IntegerListEntry extends TooltipListEntry<Integer> {
    public IntegerListEntry(class_2561 fieldName, int value, Integer defaultValue, class_2561[] tooltip,
                            Function<Integer, Optional<class_2561>> errorSupplier, Consumer<Integer> saveConsumer) {
        super(fieldName, value, defaultValue, tooltip, errorSupplier, saveConsumer);
    }

    @Override
    protected Integer parse(String text) {
        try {
            // Bad text gives null here, while Cloth Config's getValue gives 0 instead.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
