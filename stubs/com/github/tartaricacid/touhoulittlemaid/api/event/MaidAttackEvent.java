/* Stand-in for the maid mod's MaidAttackEvent: posted when a maid is attacked; cancelling it spares her. CALLBACK runs its phases HIGHEST, HIGH, default, LOW, LOWEST. */
package com.github.tartaricacid.touhoulittlemaid.api.event;

import cn.sh1rocu.touhoulittlemaid.TouhouLittleMaidFabric;
import cn.sh1rocu.touhoulittlemaid.api.event.CancellableEvent;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_1282;

public class MaidAttackEvent extends CancellableEvent {
    public static final Event<Callback> CALLBACK = EventFactory.createWithPhases(Callback.class, listeners -> event -> {
        for (Callback listener : listeners) listener.onAttack(event);
    }, TouhouLittleMaidFabric.HIGHEST, TouhouLittleMaidFabric.HIGH, Event.DEFAULT_PHASE, TouhouLittleMaidFabric.LOW, TouhouLittleMaidFabric.LOWEST);

    private final EntityMaid maid;
    private final class_1282 source;

    public MaidAttackEvent(EntityMaid maid, class_1282 source) {
        this.maid = maid;
        this.source = source;
    }

    public EntityMaid getMaid() {
        return this.maid;
    }

    public class_1282 getSource() {
        return this.source;
    }

    @FunctionalInterface
    public interface Callback {
        void onAttack(MaidAttackEvent event);
    }
}
