/* Stand-in for Cloth Config's AbstractConfigListEntry: one entry of a config screen. */
package me.shedaniel.clothconfig2.api;

import java.util.Optional;

import net.minecraft.class_2561;

public abstract class AbstractConfigListEntry<T> {
    private final class_2561 fieldName;
    private boolean editable = true;

    protected AbstractConfigListEntry(class_2561 fieldName) {
        this.fieldName = fieldName;
    }

    public class_2561 getFieldName() {
        return fieldName;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public abstract T getValue();

    /** Why the current value cannot be saved, if it cannot. */
    public Optional<class_2561> getError() {
        return Optional.empty();
    }

    /** Hands the value to the entry's save consumer. */
    public void save() {
    }
}
