/* Stand-in for the maid mod's TileEntityMaidBed: the block entity at the head of a maid bed. */
package com.github.tartaricacid.touhoulittlemaid.tileentity;

import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2680;

public class TileEntityMaidBed extends class_2586 {
    public static final class_2591<TileEntityMaidBed> TYPE = new class_2591<>("touhou_little_maid:maid_bed");

    public TileEntityMaidBed(class_2338 pos, class_2680 state) {
        super(TYPE, pos, state);
    }
}
