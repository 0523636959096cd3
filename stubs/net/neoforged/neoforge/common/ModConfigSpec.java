/* Stand-in for NeoForge's ModConfigSpec, working on night-config: defaults, comments, ranges, correction, save. */
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.neoforged.fml.config.ModConfig;

public class ModConfigSpec {
    private final List<ValueSpec> values;
    private ModConfig.LoadedConfig loaded;

    private ModConfigSpec(List<ValueSpec> values) {
        this.values = values;
    }

    /** Host: the loaded config the values read and write, or null once unloaded. */
    public void acceptConfig(ModConfig.LoadedConfig config) {
        this.loaded = config;
    }

    public boolean isLoaded() {
        return this.loaded != null;
    }

    private CommentedConfig data() {
        if (this.loaded == null) throw new IllegalStateException("Cannot get config value before config is loaded.");
        return this.loaded.config();
    }

    public void save() {
        data();
        this.loaded.save();
    }

    /** Values are read from the loaded config on every get, so no cache is left to refresh. */
    public void afterReload() {
    }

    /** Puts every missing or invalid value back in range (or to its default), sets the comments, and returns how many were fixed. */
    public int correct(CommentedConfig config) {
        int fixed = 0;
        for (ValueSpec spec : this.values) {
            Object raw = config.get(spec.path);
            if (!spec.test(raw)) {
                config.set(spec.path, spec.range != null ? spec.range.correct(raw, spec.defaultValue) : spec.defaultValue);
                fixed++;
            }
            if (spec.comment != null) config.setComment(spec.path, spec.range == null ? spec.comment : spec.comment + "\nRange: " + spec.range);
        }
        return fixed;
    }

    public static class Builder {
        private final List<String> group = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment;

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public Builder translation(String key) {
            // The key is ignored in this stub, unlike NeoForge, whose builder records it as the
            // translation key used for the next value or group on config screens.
            return this;
        }

        public Builder push(String name) {
            this.group.add(name);
            return this;
        }

        public Builder pop() {
            this.group.removeLast();
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(spec(name, defaultValue, null, value -> value instanceof Boolean)));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            Range<Integer> range = new Range<>(min, max);
            return add(new IntValue(spec(name, defaultValue, range, range::test)));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            Range<Double> range = new Range<>(min, max);
            return add(new DoubleValue(spec(name, defaultValue, range, range::test)));
        }

        public <T> ConfigValue<List<? extends T>> defineList(String name, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return add(new ConfigValue<>(spec(name, defaultValue, null,
                    value -> value instanceof List<?> list && list.stream().allMatch(elementValidator))));
        }

        private ValueSpec spec(String name, Object defaultValue, Range<?> range, Predicate<Object> validator) {
            List<String> path = new ArrayList<>(this.group);
            path.add(name);
            ValueSpec spec = new ValueSpec(List.copyOf(path), this.comment, defaultValue, range, validator);
            this.comment = null;
            return spec;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            this.values.add(value);
            return value;
        }

        public ModConfigSpec build() {
            ModConfigSpec spec = new ModConfigSpec(this.values.stream().map(ConfigValue::getSpec).toList());
            for (ConfigValue<?> value : this.values) value.spec = spec;
            return spec;
        }
    }

    public static class ValueSpec {
        private final List<String> path;
        private final String comment;
        private final Object defaultValue;
        private final Range<?> range;
        private final Predicate<Object> validator;

        private ValueSpec(List<String> path, String comment, Object defaultValue, Range<?> range, Predicate<Object> validator) {
            this.path = path;
            this.comment = comment;
            this.defaultValue = defaultValue;
            this.range = range;
            this.validator = validator;
        }

        public String getComment() {
            return this.comment;
        }

        public Range<?> getRange() {
            return this.range;
        }

        public boolean test(Object value) {
            return value != null && this.validator.test(value);
        }
    }

    public static class Range<V extends Comparable<? super V>> {
        private final V min;
        private final V max;

        private Range(V min, V max) {
            this.min = min;
            this.max = max;
        }

        @SuppressWarnings("unchecked")
        private boolean test(Object value) {
            return this.min.getClass().isInstance(value) && this.min.compareTo((V) value) <= 0 && this.max.compareTo((V) value) >= 0;
        }

        /** A number of any kind is converted and clamped; anything else gives the fallback. */
        @SuppressWarnings("unchecked")
        private Object correct(Object value, Object fallback) {
            if (!(value instanceof Number number) || Double.isNaN(number.doubleValue())) return fallback;
            V v = (V) (this.min instanceof Integer
                    ? (Object) (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, number.longValue()))
                    : (Object) number.doubleValue());
            return v.compareTo(this.min) < 0 ? this.min : v.compareTo(this.max) > 0 ? this.max : v;
        }

        @Override
        public String toString() {
            return this.min + " ~ " + this.max;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final ValueSpec valueSpec;
        private ModConfigSpec spec;

        ConfigValue(ValueSpec valueSpec) {
            this.valueSpec = valueSpec;
        }

        public List<String> getPath() {
            return this.valueSpec.path;
        }

        public ValueSpec getSpec() {
            return this.valueSpec;
        }

        @SuppressWarnings("unchecked")
        public T getDefault() {
            return (T) this.valueSpec.defaultValue;
        }

        @Override
        public T get() {
            return convert(this.spec.data().get(this.valueSpec.path));
        }

        @SuppressWarnings("unchecked")
        T convert(Object raw) {
            return (T) raw;
        }

        public void set(T value) {
            this.spec.data().set(this.valueSpec.path, value);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(ValueSpec valueSpec) {
            super(valueSpec);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(ValueSpec valueSpec) {
            super(valueSpec);
        }

        @Override
        Integer convert(Object raw) {
            return ((Number) raw).intValue();
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(ValueSpec valueSpec) {
            super(valueSpec);
        }

        @Override
        Double convert(Object raw) {
            return ((Number) raw).doubleValue();
        }
    }
}
