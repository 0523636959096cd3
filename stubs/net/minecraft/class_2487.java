/* Stand-in for Minecraft's class_2487 (NBT compound): named elements in insertion order, typed getters with defaults. */
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class class_2487 implements class_2520 {
    private final Map<String, class_2520> entries = new LinkedHashMap<>();

    public class_2520 method_10566(String key, class_2520 value) {
        return this.entries.put(key, value);
    }

    public class_2520 method_10580(String key) {
        return this.entries.get(key);
    }

    public void method_10551(String key) {
        this.entries.remove(key);
    }

    public boolean method_10545(String key) {
        return this.entries.containsKey(key);
    }

    /** Type id of the element under the key, 0 when absent. */
    public byte method_10540(String key) {
        class_2520 e = this.entries.get(key);
        return e == null ? 0 : e.method_10711();
    }

    /** Whether the key holds the given type; 99 matches any number. */
    public boolean method_10573(String key, int type) {
        int actual = this.method_10540(key);
        if (actual == type) return true;
        return type == 99 && actual >= 1 && actual <= 6;
    }

    private Number number(String key) {
        // A float or double read through the byte, int or long getters is truncated toward zero
        // here, so -1.5 gives -1; the game's float and double tags floor it to -2.
        return switch (this.entries.get(key)) {
            case class_2481 b -> b.value();
            case class_2497 i -> i.value();
            case class_2503 l -> l.value();
            case class_2494 f -> f.value();
            case class_2489 d -> d.value();
            case null, default -> 0;
        };
    }

    public void method_10567(String key, byte value) {
        this.entries.put(key, new class_2481(value));
    }

    public byte method_10571(String key) {
        return this.number(key).byteValue();
    }

    public void method_10556(String key, boolean value) {
        this.method_10567(key, (byte) (value ? 1 : 0));
    }

    public boolean method_10577(String key) {
        return this.method_10571(key) != 0;
    }

    public void method_10569(String key, int value) {
        this.entries.put(key, new class_2497(value));
    }

    public int method_10550(String key) {
        return this.number(key).intValue();
    }

    public void method_10544(String key, long value) {
        this.entries.put(key, new class_2503(value));
    }

    public long method_10537(String key) {
        return this.number(key).longValue();
    }

    public void method_10548(String key, float value) {
        this.entries.put(key, new class_2494(value));
    }

    public float method_10583(String key) {
        return this.number(key).floatValue();
    }

    public void method_10582(String key, String value) {
        this.entries.put(key, new class_2519(value));
    }

    /** The string under the key, or "" when absent or of another type. */
    public String method_10558(String key) {
        return this.entries.get(key) instanceof class_2519 s ? s.value() : "";
    }

    public void method_25927(String key, UUID uuid) {
        long most = uuid.getMostSignificantBits(), least = uuid.getLeastSignificantBits();
        this.entries.put(key, new class_2495(new int[]{(int) (most >> 32), (int) most, (int) (least >> 32), (int) least}));
    }

    public boolean method_25928(String key) {
        return this.entries.get(key) instanceof class_2495 a && a.method_10588().length == 4;
    }

    public UUID method_25926(String key) {
        if (!this.method_25928(key)) throw new IllegalArgumentException("Expected UUID-Array to be of length 4, but found " + this.entries.get(key));
        int[] a = ((class_2495) this.entries.get(key)).method_10588();
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }

    /** The compound under the key, or a new empty one when absent or of another type. */
    public class_2487 method_10562(String key) {
        return this.entries.get(key) instanceof class_2487 c ? c : new class_2487();
    }

    /** The list under the key when its elements have the given type, else a new empty list. */
    public class_2499 method_10554(String key, int type) {
        if (this.entries.get(key) instanceof class_2499 l && (l.size() == 0 || l.method_10601() == type)) return l;
        return new class_2499();
    }

    public boolean method_33133() {
        return this.entries.isEmpty();
    }

    public class_2487 method_10553() {
        class_2487 copy = new class_2487();
        this.entries.forEach((k, v) -> copy.entries.put(k, v.method_10707()));
        return copy;
    }

    @Override
    public class_2520 method_10707() {
        return method_10553();
    }

    @Override
    public byte method_10711() {
        return 10;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2487 c && c.entries.equals(this.entries);
    }

    @Override
    public int hashCode() {
        return this.entries.hashCode();
    }

    @Override
    public String toString() {
        // Prints as a Java map, {key=value, ...}, unlike the game, which prints SNBT such as
        // {key:1b}.
        return this.entries.toString();
    }
}
