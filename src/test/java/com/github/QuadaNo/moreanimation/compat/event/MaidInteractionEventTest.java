package com.github.QuadaNo.moreanimation.compat.event;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.QuadaNo.moreanimation.platform.PersistentData;
import com.github.QuadaNo.moreanimation.platform.event.EventBus;
import com.github.QuadaNo.moreanimation.platform.event.LevelTickEvent;
import com.github.QuadaNo.moreanimation.platform.event.LivingDamageEvent;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.nio.file.Files;

import net.fabricmc.loader.impl.launch.knot.Knot;
import net.minecraft.class_1282;
import net.minecraft.class_2487;
import net.minecraft.class_3218;
import net.minecraft.class_8111;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;

class MaidInteractionEventTest {
    private static final String THUNDER = "moreanimation_thunder_sleep";

    private static EntityMaid maid(class_3218 level) {
        EntityMaid maid = new EntityMaid(EntityMaid.TYPE, level);
        level.method_8649(maid);
        return maid;
    }

    @Test
    void levelTickRunsTheTicksOfThatLevelsMaids() throws Exception {
        Knot.start();
        MinecraftServer server = new MinecraftServer(Files.createTempDirectory("maid-tick"));
        server.start();
        EntityMaid here = maid(server.method_30002());
        EntityMaid there = maid(server.method_3847(MinecraftServer.NETHER));
        // An awake maid's saved thunder-sleep cycle is dropped by ThunderSleepEvent.serverTick.
        PersistentData.get(here).method_10566(THUNDER, new class_2487());
        PersistentData.get(there).method_10566(THUNDER, new class_2487());
        EventBus.INSTANCE.post(new LevelTickEvent.Post(server.method_30002()));
        assertFalse(PersistentData.get(here).method_10545(THUNDER));
        assertTrue(PersistentData.get(there).method_10545(THUNDER), "another level's maid waits for her level");
        server.tick();
        assertFalse(PersistentData.get(there).method_10545(THUNDER), "the server tick reaches every level");
        server.stop();
    }

    @Test
    void severeDamageToAMaidMakesHerCry() throws Exception {
        Knot.start();
        MinecraftServer server = new MinecraftServer(Files.createTempDirectory("maid-damage"));
        server.start();
        class_3218 level = server.method_30002();
        EntityMaid maid = maid(level);
        class_1282 source = class_1282.of(level, class_8111.GENERIC, null);
        EventBus.INSTANCE.post(new LivingDamageEvent.Post(maid, source, 5F));
        assertFalse(CryingEvent.hasActiveSources(maid));
        // One hit reaching the cry threshold (20 by default) is a severe injury.
        EventBus.INSTANCE.post(new LivingDamageEvent.Post(maid, source, 20F));
        assertTrue(CryingEvent.isSourceActive(maid, CryReason.SEVERE_INJURY));
        assertFalse(CryingEvent.isSourceActive(maid, CryReason.DAMAGE_ACCUMULATION));
        server.stop();
    }
}
