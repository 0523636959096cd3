/* Stand-in for the maid mod's InitBlocks: its blocks (registered by TouhouLittleMaidFabric). */
package com.github.tartaricacid.touhoulittlemaid.init;

import com.github.tartaricacid.touhoulittlemaid.block.BlockMaidBed;

import net.minecraft.class_2248;

public final class InitBlocks {
    public static final class_2248 MAID_BED = new BlockMaidBed();

    private InitBlocks() {
    }
}
