/*
 * Stand-in for Cloth Config's ClothConfigScreen: lists the categories and their entries, with
 * Cancel and Save buttons. Save (refused while an entry has an error) hands every changed entry's
 * value to its save consumer, runs the saving runnable and returns to the parent; cancel only returns.
 */
package me.shedaniel.clothconfig2.gui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.gui.entries.TooltipListEntry;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.client.main.Trace;

public class ClothConfigScreen extends class_437 {
    private final class_437 parent;
    private final List<ConfigCategory> categories;
    private final Runnable savingRunnable;

    public ClothConfigScreen(class_437 parent, class_2561 title, Collection<ConfigCategory> categories, Runnable savingRunnable) {
        super(title);
        this.parent = parent;
        this.categories = List.copyOf(categories);
        this.savingRunnable = savingRunnable;
    }

    @Override
    protected void method_25426() {
        method_37063(class_4185.method_46430(class_2561.method_43470("Cancel"), b -> method_25419())
                .method_46434(field_22789 / 2 - 154, field_22790 - 26, 150, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Save & Quit"), b -> saveAll())
                .method_46434(field_22789 / 2 + 4, field_22790 - 26, 150, 20).method_46431());
    }

    /** Every entry, category by category. */
    public List<AbstractConfigListEntry<?>> entries() {
        List<AbstractConfigListEntry<?>> entries = new ArrayList<>();
        categories.forEach(category -> entries.addAll(category.getEntries()));
        return entries;
    }

    /** The first entry whose name reads as given, or null. */
    public AbstractConfigListEntry<?> entry(String name) {
        return entries().stream().filter(e -> e.getFieldName().getString().equals(name)).findFirst().orElse(null);
    }

    /** The Save button. False when an entry's error blocks saving. */
    public boolean saveAll() {
        for (AbstractConfigListEntry<?> entry : entries()) {
            Optional<class_2561> error = entry.getError();
            if (error.isPresent()) {
                Trace.log("screen", "save refused: " + entry.getFieldName().getString() + ": " + error.get().getString());
                return false;
            }
        }
        entries().forEach(AbstractConfigListEntry::save);
        if (savingRunnable != null) savingRunnable.run();
        field_22787.method_1507(parent);
        return true;
    }

    /**
     * Returns to the parent at once, whereas Cloth Config first asks for confirmation when entries
     * hold unsaved edits.
     */
    @Override
    public void method_25419() {
        field_22787.method_1507(parent);
    }

    /**
     * Draws each entry as a plain text line rather than Cloth Config's scrolling list of edit
     * widgets, so values cannot be changed on this screen.
     */
    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        super.method_25394(graphics, mouseX, mouseY, partialTick);
        graphics.method_27534(field_22793, field_22785, field_22789 / 2, 8, 0xffffff);
        int y = 24;
        for (ConfigCategory category : categories) {
            graphics.method_51439(field_22793, category.getCategoryKey(), 8, y, 0xffff55, false);
            y += 12;
            for (AbstractConfigListEntry<?> entry : category.getEntries()) {
                String line = entry.getFieldName().getString();
                if (entry instanceof TooltipListEntry<?> field) {
                    line += " = " + field.getValue() + (entry.isEditable() ? "" : " (read-only)")
                            + entry.getError().map(e -> " [" + e.getString() + "]").orElse("");
                    if (mouseY >= y && mouseY < y + 12) {
                        for (class_2561 tooltip : field.getTooltip()) graphics.method_51438(field_22793, tooltip, mouseX, mouseY);
                    }
                }
                graphics.method_51433(field_22793, line, 16, y, 0xffffff, false);
                y += 12;
            }
        }
    }
}
