/* Stand-in for Cloth Config's IntFieldBuilder. */
package me.shedaniel.clothconfig2.impl.builders;

import java.util.Optional;
import java.util.function.Function;

import me.shedaniel.clothconfig2.gui.entries.IntegerListEntry;

import net.minecraft.class_2561;

public class IntFieldBuilder extends FieldBuilder<Integer, IntFieldBuilder> {
    public IntFieldBuilder(class_2561 fieldName, int value) {
        super(fieldName, value);
    }

    public IntFieldBuilder setDefaultValue(int defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    public IntFieldBuilder setErrorSupplier(Function<Integer, Optional<class_2561>> errorSupplier) {
        this.errorSupplier = errorSupplier;
        return this;
    }

    public IntegerListEntry build() {
        return new IntegerListEntry(fieldName, value, defaultValue, tooltip, errorSupplier, saveConsumer);
    }
}
