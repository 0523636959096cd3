/* Stand-in for Minecraft's class_1291 (StatusEffect): category, and whether it acts at once. */
package net.minecraft;

public class class_1291 {
    private final class_4081 category;
    private final boolean instant;

    /** Host: an effect of the category; instant ones act once instead of over time. */
    public class_1291(class_4081 category, boolean instant) {
        this.category = category;
        this.instant = instant;
    }

    public class_4081 method_18792() {
        return this.category;
    }

    public boolean method_5561() {
        return this.instant;
    }

    @Override
    public String toString() {
        return String.valueOf(class_7923.field_41174.method_10221(this));
    }
}
