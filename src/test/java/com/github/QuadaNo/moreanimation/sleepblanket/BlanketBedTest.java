/*
 * Builds maid beds block by block in a fresh server world and checks BlanketBed.resolve. Either
 * half of a two-block bed gives the same head position and facing. A half with no partner, or with
 * a partner facing another way, gives null.
 */
package com.github.QuadaNo.moreanimation.sleepblanket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.github.tartaricacid.touhoulittlemaid.block.BlockMaidBed;
import com.github.tartaricacid.touhoulittlemaid.init.InitBlocks;

import java.nio.file.Files;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2742;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;

class BlanketBedTest {
    /**
     * Sets a MAID_BED state with the given facing and PART. The tests use field_12560 for the head
     * and field_12557 for the foot, as their messages treat them.
     */
    private static void bedPart(class_3218 world, class_2338 pos, class_2350 facing, class_2742 part) {
        world.method_8501(pos, InitBlocks.MAID_BED.method_9564().method_11657(BlockMaidBed.field_11177, facing).method_11657(BlockMaidBed.PART, part));
    }

    @Test
    void eitherHalfResolvesToTheHeadAndFacing() throws Exception {
        class_3218 world = new class_3218(new MinecraftServer(Files.createTempDirectory("bed-world")), MinecraftServer.OVERWORLD);
        class_2338 head = new class_2338(5, 0, 5);
        bedPart(world, head, class_2350.field_11034, class_2742.field_12560);
        // The foot lies one block toward -x from the head at x 5, with the same facing,
        // field_11034.
        bedPart(world, new class_2338(4, 0, 5), class_2350.field_11034, class_2742.field_12557);
        BlanketBed bed = new BlanketBed(head, class_2350.field_11034);
        // A new BlanketBed must equal the resolved one, so the comparison is by value.
        assertEquals(bed, BlanketBed.resolve(world, head));
        assertEquals(bed, BlanketBed.resolve(world, new class_2338(4, 0, 5)));
        // For the head at (5,0,5), the center is x 5.0, which is the edge between the two halves,
        // y 0.5 and z 5.5, the middle of the block.
        assertEquals(new class_243(5.0, 0.5, 5.5), bed.center());
    }

    @Test
    void aHalfWithoutItsMatchingPartnerIsNoBed() throws Exception {
        class_3218 world = new class_3218(new MinecraftServer(Files.createTempDirectory("bed-world")), MinecraftServer.OVERWORLD);
        class_2338 head = new class_2338(5, 0, 5);
        bedPart(world, head, class_2350.field_11034, class_2742.field_12560);
        assertNull(BlanketBed.resolve(world, head), "no foot");
        // The foot is present now but faces field_11043 rather than the head's facing, and that
        // alone makes resolve return null.
        bedPart(world, new class_2338(4, 0, 5), class_2350.field_11043, class_2742.field_12557);
        assertNull(BlanketBed.resolve(world, head), "foot facing another way");
    }
}
