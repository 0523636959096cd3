/* Stand-in for the maid mod's TextChatBubbleData: a text bubble over a maid. */
package com.github.tartaricacid.touhoulittlemaid.entity.chatbubble.implement;

import net.minecraft.class_2561;

public final class TextChatBubbleData {
    private final class_2561 text;

    private TextChatBubbleData(class_2561 text) {
        this.text = text;
    }

    /** The plain text bubble style. */
    public static TextChatBubbleData type2(class_2561 text) {
        return new TextChatBubbleData(text);
    }

    public class_2561 text() {
        return this.text;
    }
}
