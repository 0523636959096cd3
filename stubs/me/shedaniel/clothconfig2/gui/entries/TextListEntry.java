/* Stand-in for Cloth Config's TextListEntry: a line of text. */
package me.shedaniel.clothconfig2.gui.entries;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;

import net.minecraft.class_2561;

public class TextListEntry extends AbstractConfigListEntry<Void> {
    public TextListEntry(class_2561 text) {
        super(text);
    }

    @Override
    public Void getValue() {
        return null;
    }
}
