/* Stand-in for the maid mod's IMaidEdibleBlock: a block a maid eats from where it stands. */
package com.github.tartaricacid.touhoulittlemaid.api.block;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import net.minecraft.class_2338;
import net.minecraft.class_2680;

public interface IMaidEdibleBlock {
    /** Eats from the block; true when something was eaten. */
    boolean consume(EntityMaid maid, class_2338 pos, class_2680 state);
}
