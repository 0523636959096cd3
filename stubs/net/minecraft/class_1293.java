/* Stand-in for Minecraft's class_1293 (StatusEffectInstance): an effect with duration and amplifier. */
package net.minecraft;

public class class_1293 {
    private final class_6880<class_1291> type;
    private int duration;
    private int amplifier;

    public class_1293(class_6880<class_1291> type, int duration, int amplifier) {
        this.type = type;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public class_6880<class_1291> method_5579() {
        return this.type;
    }

    /** Host: counts down one tick; false once it has run out. */
    boolean tick() {
        return --this.duration > 0;
    }

    /** Host: a stronger or longer instance of the same effect replaces the values. */
    boolean upgrade(class_1293 other) {
        boolean changed = false;
        if (other.amplifier > this.amplifier || other.amplifier == this.amplifier && other.duration > this.duration) {
            this.amplifier = other.amplifier;
            this.duration = other.duration;
            changed = true;
        }
        return changed;
    }

    @Override
    public String toString() {
        return this.type.comp_349() + " x " + (this.amplifier + 1) + ", Duration: " + this.duration;
    }
}
