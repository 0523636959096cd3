/* Stand-in for the maid mod's favorability manager: a maid's favorability points (changes logged to the trace as "favorability"). */
package com.github.tartaricacid.touhoulittlemaid.entity.favorability;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import net.minecraft.client.main.Trace;

public final class FavorabilityManager {
    private final EntityMaid maid;
    private int favorability;

    public FavorabilityManager(EntityMaid maid) {
        this.maid = maid;
    }

    /** Adds points; favorability never drops below zero. */
    public void add(int points) {
        this.favorability = Math.max(0, this.favorability + points);
        Trace.log("favorability", this.maid + " " + (points >= 0 ? "+" : "") + points + " = " + this.favorability);
    }

    public int getFavorability() {
        return this.favorability;
    }

    public void setFavorability(int favorability) {
        this.favorability = favorability;
    }
}
