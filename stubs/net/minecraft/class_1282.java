/* Stand-in for Minecraft's class_1282 (DamageSource): a damage type with the direct source and the attacker. */
package net.minecraft;

public class class_1282 {
    private final class_6880<class_8110> type;
    private final class_1297 source;
    private final class_1297 attacker;

    public class_1282(class_6880<class_8110> type, class_1297 source, class_1297 attacker) {
        this.type = type;
        this.source = source;
        this.attacker = attacker;
    }

    public class_1282(class_6880<class_8110> type, class_1297 attacker) {
        this(type, attacker, attacker);
    }

    public class_1282(class_6880<class_8110> type) {
        this(type, null, null);
    }

    /** Host: a source of a damage type of the level's registry. */
    public static class_1282 of(class_1937 level, class_5321<class_8110> type, class_1297 attacker) {
        return new class_1282(level.method_30349().method_30530(class_7924.field_42534).method_40290(type), attacker);
    }

    public class_1297 method_5529() {
        return this.attacker;
    }

    public class_1297 method_5526() {
        return this.source;
    }

    public String method_5525() {
        return this.type.comp_349().msgId();
    }

    @Override
    public String toString() {
        return "DamageSource (" + this.method_5525() + ")";
    }
}
