/* Stand-in for Cloth Config's TooltipListEntry: an editable value with a default, a tooltip, an error check and a save consumer. */
package me.shedaniel.clothconfig2.gui.entries;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;

import net.minecraft.class_2561;

public abstract class TooltipListEntry<T> extends AbstractConfigListEntry<T> {
    private final T defaultValue;
    private final class_2561[] tooltip;
    private final Function<T, Optional<class_2561>> errorSupplier;
    private final Consumer<T> saveConsumer;
    private final String original;
    private String text;

    protected TooltipListEntry(class_2561 fieldName, T value, T defaultValue, class_2561[] tooltip,
                               Function<T, Optional<class_2561>> errorSupplier, Consumer<T> saveConsumer) {
        super(fieldName);
        this.text = String.valueOf(value);
        this.original = this.text;
        this.defaultValue = defaultValue;
        this.tooltip = tooltip;
        this.errorSupplier = errorSupplier;
        this.saveConsumer = saveConsumer;
    }

    /** The value typed text stands for, or null when it stands for none. */
    protected abstract T parse(String text);

    /** The player types into the entry; refused when it is not editable. */
    public boolean setText(String text) {
        if (!isEditable()) return false;
        this.text = text;
        return true;
    }

    public class_2561[] getTooltip() {
        return tooltip;
    }

    @Override
    public T getValue() {
        return parse(text);
    }

    @Override
    public Optional<class_2561> getError() {
        T value = parse(text);
        if (value == null) return Optional.of(class_2561.method_43470("Invalid value: " + text));
        return errorSupplier == null ? Optional.empty() : errorSupplier.apply(value);
    }

    /** Only a value the player changed reaches the save consumer. */
    @Override
    public void save() {
        if (saveConsumer != null && !getValue().equals(parse(original))) saveConsumer.accept(getValue());
    }
}
