/* Stand-in for Cloth Config's DoubleFieldBuilder. */
package me.shedaniel.clothconfig2.impl.builders;

import java.util.Optional;
import java.util.function.Function;

import me.shedaniel.clothconfig2.gui.entries.DoubleListEntry;

import net.minecraft.class_2561;

public class DoubleFieldBuilder extends FieldBuilder<Double, DoubleFieldBuilder> {
    public DoubleFieldBuilder(class_2561 fieldName, double value) {
        super(fieldName, value);
    }

    public DoubleFieldBuilder setDefaultValue(double defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    public DoubleFieldBuilder setErrorSupplier(Function<Double, Optional<class_2561>> errorSupplier) {
        this.errorSupplier = errorSupplier;
        return this;
    }

    public DoubleListEntry build() {
        return new DoubleListEntry(fieldName, value, defaultValue, tooltip, errorSupplier, saveConsumer);
    }
}
