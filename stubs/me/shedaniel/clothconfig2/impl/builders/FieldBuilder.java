/* Stand-in for Cloth Config's FieldBuilder: what every value entry builder sets. */
package me.shedaniel.clothconfig2.impl.builders;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.class_2561;

@SuppressWarnings("unchecked")
public abstract class FieldBuilder<T, SELF extends FieldBuilder<T, SELF>> {
    protected final class_2561 fieldName;
    protected final T value;
    protected T defaultValue;
    protected class_2561[] tooltip = new class_2561[0];
    protected Function<T, Optional<class_2561>> errorSupplier;
    protected Consumer<T> saveConsumer;

    protected FieldBuilder(class_2561 fieldName, T value) {
        this.fieldName = fieldName;
        this.value = value;
    }

    public SELF setTooltip(class_2561... tooltip) {
        this.tooltip = tooltip;
        return (SELF) this;
    }

    public SELF setSaveConsumer(Consumer<T> saveConsumer) {
        this.saveConsumer = saveConsumer;
        return (SELF) this;
    }
}
