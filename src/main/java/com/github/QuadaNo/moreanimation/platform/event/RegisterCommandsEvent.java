/*
 * Record exposing the command dispatcher so handlers can add commands to it; getDispatcher aliases
 * the accessor.
 */
package com.github.QuadaNo.moreanimation.platform.event;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.class_2168;

public record RegisterCommandsEvent(CommandDispatcher<class_2168> dispatcher) {
    public CommandDispatcher<class_2168> getDispatcher() {
        return this.dispatcher;
    }
}
