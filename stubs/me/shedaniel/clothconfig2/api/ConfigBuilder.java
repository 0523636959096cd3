/* Stand-in for Cloth Config's ConfigBuilder: collects categories and builds the config screen. */
package me.shedaniel.clothconfig2.api;

import java.util.LinkedHashMap;
import java.util.Map;

import me.shedaniel.clothconfig2.gui.ClothConfigScreen;

import net.minecraft.class_2561;
import net.minecraft.class_437;

public class ConfigBuilder {
    private final Map<String, ConfigCategory> categories = new LinkedHashMap<>();
    private final ConfigEntryBuilder entryBuilder = new ConfigEntryBuilder();
    private class_437 parent;
    private class_2561 title = class_2561.method_43470("Config");
    private Runnable savingRunnable;

    private ConfigBuilder() {
    }

    public static ConfigBuilder create() {
        return new ConfigBuilder();
    }

    public ConfigBuilder setParentScreen(class_437 parent) {
        this.parent = parent;
        return this;
    }

    public ConfigBuilder setTitle(class_2561 title) {
        this.title = title;
        return this;
    }

    public ConfigEntryBuilder entryBuilder() {
        return entryBuilder;
    }

    /** Categories are the same when their names read the same. */
    public ConfigCategory getOrCreateCategory(class_2561 name) {
        return categories.computeIfAbsent(name.getString(), key -> new ConfigCategory(name));
    }

    public ConfigBuilder setSavingRunnable(Runnable savingRunnable) {
        this.savingRunnable = savingRunnable;
        return this;
    }

    public class_437 build() {
        // Builds even without categories, where Cloth Config throws.
        return new ClothConfigScreen(parent, title, categories.values(), savingRunnable);
    }
}
