/* Stand-in for Cloth Config's DoubleListEntry. */
package me.shedaniel.clothconfig2.gui.entries;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.class_2561;

public class DoubleListEntry extends TooltipListEntry<Double> {
    public DoubleListEntry(class_2561 fieldName, double value, Double defaultValue, class_2561[] tooltip,
                           Function<Double, Optional<class_2561>> errorSupplier, Consumer<Double> saveConsumer) {
        super(fieldName, value, defaultValue, tooltip, errorSupplier, saveConsumer);
    }

    @Override
    protected Double parse(String text) {
        try {
            // Bad text gives null here, while Cloth Config's getValue gives 0 instead.
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
