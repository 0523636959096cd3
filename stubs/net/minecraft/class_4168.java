/* Stand-in for Minecraft's class_4168 (Activity): schedule activities. */
package net.minecraft;

public final class class_4168 {
    public static final class_4168 field_18595 = new class_4168("rest");
    public static final class_4168 field_18596 = new class_4168("work");

    private final String id;

    private class_4168(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return this.id;
    }
}
