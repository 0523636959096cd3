/*
 * Checks the hand item used on a maid whose manual crying is on: a stranger's use passes and
 * leaves her crying, the owner's use succeeds and leaves the owner using the item, and a second
 * use during that hold leaves her crying as well. hasActiveSources reports whether crying is still
 * active after each use.
 */
package com.github.QuadaNo.moreanimation.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.QuadaNo.moreanimation.compat.event.CryingEvent;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.nio.file.Files;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1799;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;

class HandItemTest {
    @Test
    void onlyTheOwnersHandActsAndOncePerHold() throws Exception {
        MinecraftServer server = new MinecraftServer(Files.createTempDirectory("hand"));
        server.start();
        class_3218 level = server.method_30002();
        // The players stay out of the level, so no one tracks the maid and no packet is sent.
        class_3222 owner = new class_3222(server, level, "Owner");
        class_3222 stranger = new class_3222(server, level, "Stranger");
        EntityMaid maid = new EntityMaid(EntityMaid.TYPE, level);
        maid.method_6174(owner.method_5667());
        level.method_8649(maid);
        class_1799 hand = new class_1799(ModItems.HAND.get());
        owner.method_6122(class_1268.field_5808, hand);
        // The stranger holds his own copy of the stack, so the two players do not share one item.
        stranger.method_6122(class_1268.field_5808, hand.method_7972());
        CryingEvent.setManualCrying(maid, true);

        // For the stranger the use returns a different result from the owner's, and her crying
        // stays on.
        assertEquals(class_1269.field_5811, hand.method_7909().method_7847(hand, stranger, maid, class_1268.field_5808));
        assertTrue(CryingEvent.hasActiveSources(maid), "a stranger's hand does nothing");

        assertEquals(class_1269.field_5812, hand.method_7909().method_7847(hand, owner, maid, class_1268.field_5808));
        assertTrue(owner.method_6115(), "the hand stays on her while held");

        // Crying is turned on again, so the next use during the same hold would have something to
        // stop.
        CryingEvent.setManualCrying(maid, true);
        hand.method_7909().method_7847(hand, owner, maid, class_1268.field_5808);
        assertTrue(CryingEvent.hasActiveSources(maid), "one action per hold");
        server.stop();
    }
}
