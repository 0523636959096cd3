/* Stand-in for the maid mod's ParseI18n: a pack text is a translation key when wrapped in braces, else a literal. */
package com.github.tartaricacid.touhoulittlemaid.util;

import net.minecraft.class_2561;

public final class ParseI18n {
    private ParseI18n() {
    }

    public static class_2561 parse(String text) {
        if (text != null && text.length() > 2 && text.startsWith("{") && text.endsWith("}")) {
            return class_2561.method_43471(text.substring(1, text.length() - 1));
        }
        return class_2561.method_43470(text == null ? "" : text);
    }
}
