/* Stand-in for the maid mod's BlockMaidBed: a two-block bed (facing, HEAD/FOOT part, 9/16 high) whose head holds a TileEntityMaidBed. */
package com.github.tartaricacid.touhoulittlemaid.block;

import com.github.tartaricacid.touhoulittlemaid.tileentity.TileEntityMaidBed;

import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_2383;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2742;
import net.minecraft.class_2754;
import net.minecraft.class_4970;

public class BlockMaidBed extends class_2383 implements class_2343 {
    public static final class_2754<class_2742> PART = class_2741.field_12483;

    public BlockMaidBed() {
        super(class_4970.class_2251.method_9637().height(0.5625));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_11177, PART);
    }

    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return state.method_11654(PART) == class_2742.field_12560 ? new TileEntityMaidBed(pos, state) : null;
    }
}
