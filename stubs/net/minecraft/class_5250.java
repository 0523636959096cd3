/* Stand-in for Minecraft's class_5250 (MutableText): literal or translatable content. */
package net.minecraft;

public class class_5250 implements class_2561 {
    private final String literal;
    private final String key;
    private final Object[] args;

    class_5250(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder();
        if (this.literal != null) {
            out.append(this.literal);
        } else {
            Object[] shown = new Object[this.args.length];
            for (int i = 0; i < shown.length; i++) shown[i] = this.args[i] instanceof class_2561 t ? t.getString() : String.valueOf(this.args[i]);
            // No language is loaded: a translatable shows its key, followed by its arguments.
            out.append(this.key);
            // Minecraft shows only the bare key, without the argument list.
            if (shown.length > 0) out.append(java.util.Arrays.toString(shown));
        }
        return out.toString();
    }

    @Override
    public String toString() {
        return this.getString();
    }
}
