/*
 * Damages a server player through the real damage path while handlers on the global
 * EventBus.INSTANCE adjust and observe it: Pre halves the damage, Post records what it reports.
 * target and posted are static so the handlers can reach them, and both handlers ignore entities
 * other than target.
 */
package com.github.QuadaNo.moreanimation.platform.event;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;

import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_8111;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;

/** The damage hooks the Fabric mixin adds to class_1309: Pre may change the damage, Post reports what health lost. */
class LivingDamageEventTest {
    static class_1309 target;
    /**
     * -1 marks that Post has not reported yet.
     */
    static float posted = -1;

    public static final class Handlers {
        @SubscribeEvent
        public static void pre(LivingDamageEvent.Pre event) {
            if (event.getEntity() == target) event.setNewDamage(event.getNewDamage() / 2);
        }

        @SubscribeEvent
        public static void post(LivingDamageEvent.Post event) {
            if (event.getEntity() == target) posted = event.getNewDamage();
        }
    }

    @Test
    void preHalvesTheDamageAndPostReportsTheHealthLost() throws Exception {
        MinecraftServer server = new MinecraftServer(Files.createTempDirectory("damage-world"));
        class_3218 world = new class_3218(server, MinecraftServer.OVERWORLD);
        class_3222 player = new class_3222(server, world, "Target");
        // Set before registering and damaging, so the handlers pick out this player.
        target = player;
        EventBus.INSTANCE.register(Handlers.class);
        player.method_6073(1.0F);
        // The 6 damage is halved by Pre to 3, and 1 of that is absorbed. Health falls by 2, from
        // 20 to 18, and Post reports 2.
        player.method_5643(class_1282.of(world, class_8111.GENERIC, null), 6.0F);
        assertEquals(18.0F, player.method_6032());
        assertEquals(2.0F, posted, "only the health lost, not the absorbed point");
    }
}
