/*
 * Tracks per-maid emotion triggers on the server in STATES, keyed by dimension and UUID.
 * effectAdded and instantEffectApplied both lead to reactToEffect, which requests the "miyan"
 * HARMFUL_EFFECT expression; for continuous effects it does so once per effect id until
 * reconcileEffects drops that id. attackedAwake records a pending wake, and the next serverTick
 * turns it into the "nanshou" ATTACK_WAKE expression. suppressWakeSunny reports true while that
 * wake is pending or within two ticks of it. Entries are removed when stale or idle, and on leave,
 * level unload and server stop.
 */
package com.github.QuadaNo.moreanimation.compat.event;

import com.github.QuadaNo.moreanimation.compat.animation.MaidAnimationData;
import com.github.QuadaNo.moreanimation.platform.event.EntityLeaveLevelEvent;
import com.github.QuadaNo.moreanimation.platform.event.LevelEvent;
import com.github.QuadaNo.moreanimation.platform.event.ServerStoppingEvent;
import com.github.QuadaNo.moreanimation.platform.event.SubscribeEvent;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_1937;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_4081;
import net.minecraft.class_5321;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

/**
 * Handles server-side harmful-effect and attack-awake emotion triggers.
 */
public final class EmotionStatusEvents {
    private EmotionStatusEvents() {
    }

    /**
     * Including the dimension keeps a maid's entries in different dimensions apart and lets unload
     * drop a whole dimension by key.
     */
    private record MaidKey(class_5321<class_1937> dimension, UUID uuid) {
    }

    private static final class State {
        /**
         * Every lookup compares this with method_5628; a mismatch means the UUID now belongs to
         * another entity instance, so the entry is replaced or discarded.
         */
        final int entityId;
        final Set<class_2960> reactedEffects = new HashSet<>();
        /**
         * Long.MIN_VALUE marks that no attack wake was recorded; suppressWakeSunny and serverTick
         * test for it before subtracting, so now - attackWakeAt is never computed on it.
         */
        long attackWakeAt = Long.MIN_VALUE;
        /**
         * Set by attackedAwake and consumed by the next serverTick that reaches this entry.
         */
        boolean pendingAttackWake;

        State(EntityMaid maid) {
            this.entityId = maid.method_5628();
        }
    }

    private static final Map<MaidKey, State> STATES = new HashMap<>();

    private static MaidKey key(EntityMaid maid) {
        return new MaidKey(maid.method_37908().method_27983(), maid.method_5667());
    }

    private static boolean valid(EntityMaid maid) {
        return maid.method_37908() instanceof class_3218
                && maid.method_5805()
                && !maid.method_31481();
    }

    /**
     * Creates the entry on first use and replaces one left by an earlier entity instance, so stale
     * reacted ids never carry over.
     */
    private static State state(EntityMaid maid) {
        MaidKey key = key(maid);
        State state = STATES.get(key);
        if (state == null || state.entityId != maid.method_5628()) {
            state = new State(maid);
            STATES.put(key, state);
        }
        return state;
    }

    public static void effectAdded(EntityMaid maid, class_1293 effect) {
        class_6880<class_1291> holder = effect.method_5579();
        class_1291 mobEffect = holder.comp_349();
        // Only category field_18272 effects with method_5561 false pass, and only when the given
        // instance is the one method_6112 now returns for its holder; effects with method_5561
        // true go through instantEffectApplied.
        if (!valid(maid)
                || mobEffect.method_18792() != class_4081.field_18272
                || maid.method_6112(holder) != effect
                || mobEffect.method_5561()) {
            return;
        }
        class_2960 id = class_7923.field_41174.method_10221(mobEffect);
        if (id == null) {
            return;
        }
        // Forgetting the id first makes a re-added effect react again even if it was still
        // tracked; plain get avoids creating an entry that reactToEffect would create anyway.
        State previous = STATES.get(key(maid));
        if (previous != null && previous.entityId == maid.method_5628()) {
            previous.reactedEffects.remove(id);
        }
        reactToEffect(maid, mobEffect, true);
    }

    public static void instantEffectApplied(EntityMaid maid, class_1291 effect) {
        if (!valid(maid)
                || effect.method_18792() != class_4081.field_18272
                || !effect.method_5561()) {
            return;
        }
        // When the maid also holds an instance of the same effect, the trigger is treated as
        // continuous and deduplicated; otherwise it reacts every time.
        boolean continuous = maid.method_6026().stream()
                .anyMatch(instance -> instance.method_5579().comp_349() == effect);
        reactToEffect(maid, effect, continuous);
    }

    private static void reactToEffect(EntityMaid maid, class_1291 effect, boolean continuous) {
        class_2960 id = class_7923.field_41174.method_10221(effect);
        if (id == null
                || (continuous && !state(maid).reactedEffects.add(id))) {
            return;
        }
        MaidAnimationData.requestEventExpression(maid, "miyan", "HARMFUL_EFFECT");
    }

    public static void reconcileEffects(EntityMaid maid) {
        if (!(maid.method_37908() instanceof class_3218)) {
            return;
        }
        State state = STATES.get(key(maid));
        if (state == null || state.entityId != maid.method_5628()) {
            return;
        }
        // Each tracked id is looked up in the registry under field_41208; an id with no entry
        // counts as inactive and is removed along with those method_6059 rejects.
        state.reactedEffects.removeIf(id -> {
            Boolean active = class_7923.field_41174
                    .method_40264(class_5321.method_29179(class_7924.field_41208, id))
                    .map(maid::method_6059)
                    .orElse(false);
            return !active;
        });
    }

    public static void attackedAwake(EntityMaid maid) {
        // A wake is recorded only while method_6113 is false.
        if (!valid(maid) || maid.method_6113()) {
            return;
        }
        State state = state(maid);
        state.attackWakeAt = maid.method_37908().method_8510();
        state.pendingAttackWake = true;
    }

    public static boolean suppressWakeSunny(EntityMaid maid) {
        State state = STATES.get(key(maid));
        if (state == null || state.entityId != maid.method_5628()) {
            return false;
        }
        long now = maid.method_37908().method_8510();
        // Example: a wake recorded at tick 100 yields true at ticks 100, 101 and 102 and false
        // from 103, besides any tick while the wake is still pending.
        return state.pendingAttackWake
                || (state.attackWakeAt != Long.MIN_VALUE
                && now >= state.attackWakeAt
                && now - state.attackWakeAt <= 2L);
    }

    public static void serverTick(EntityMaid maid) {
        if (!(maid.method_37908() instanceof class_3218)) {
            return;
        }
        MaidKey key = key(maid);
        State state = STATES.get(key);
        if (state == null) {
            return;
        }
        if (!valid(maid) || state.entityId != maid.method_5628()) {
            STATES.remove(key);
            return;
        }
        reconcileEffects(maid);
        // The flag is cleared before the method_6113 check, so each recorded wake is consumed once
        // even when no expression is requested.
        if (state.pendingAttackWake) {
            state.pendingAttackWake = false;
            if (!maid.method_6113()) {
                MaidAnimationData.requestEventExpression(maid, "nanshou", "ATTACK_WAKE");
            }
        }
        long now = maid.method_37908().method_8510();
        // Drop the state once no effect is tracked and the wake window has passed.
        if (state.reactedEffects.isEmpty()
                && !state.pendingAttackWake
                && (state.attackWakeAt == Long.MIN_VALUE || now - state.attackWakeAt > 2L)) {
            STATES.remove(key);
        }
    }

    /**
     * Only removes when the level's method_8608 is false.
     */
    public static void forget(EntityMaid maid) {
        if (!maid.method_37908().method_8608()) {
            STATES.remove(key(maid));
        }
    }

    @SubscribeEvent
    public static void leave(EntityLeaveLevelEvent event) {
        if (!event.getLevel().method_8608()
                && event.getEntity() instanceof EntityMaid maid) {
            forget(maid);
        }
    }

    @SubscribeEvent
    public static void unload(LevelEvent.Unload event) {
        if (event.getLevel() instanceof class_3218 level) {
            // Removes every entry whose key holds the unloaded level's dimension, whatever its
            // entity instance.
            STATES.keySet().removeIf(key -> key.dimension().equals(level.method_27983()));
        }
    }

    @SubscribeEvent
    public static void stop(ServerStoppingEvent event) {
        STATES.clear();
    }
}
