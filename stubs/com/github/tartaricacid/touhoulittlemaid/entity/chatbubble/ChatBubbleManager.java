/* Stand-in for the maid mod's chat bubble manager: the bubbles a maid shows (each logged to the trace as "bubble"). */
package com.github.tartaricacid.touhoulittlemaid.entity.chatbubble;

import com.github.tartaricacid.touhoulittlemaid.entity.chatbubble.implement.TextChatBubbleData;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import net.minecraft.class_2561;
import net.minecraft.client.main.Trace;

public final class ChatBubbleManager {
    private final EntityMaid maid;

    public ChatBubbleManager(EntityMaid maid) {
        this.maid = maid;
    }

    /** A text bubble with the translation of the key. */
    public void addTextChatBubble(String key) {
        addChatBubble(TextChatBubbleData.type2(class_2561.method_43471(key)));
    }

    public void addChatBubble(TextChatBubbleData data) {
        // Only logs; the maid mod displays the bubble.
        Trace.log("bubble", this.maid + " " + data.text().getString());
    }
}
