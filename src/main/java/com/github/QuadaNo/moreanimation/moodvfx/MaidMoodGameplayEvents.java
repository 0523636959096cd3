/*
 * Turns server gameplay into mood visuals for maids: repeated owner attacks, and food eaten either
 * directly or from edible blocks. Melee and projectile hits by the owner are counted per maid in a
 * map keyed by dimension and UUID, and every tenth hit fires a milestone. Food goes through
 * recordFood, which either shows it at once or adds it to an open block-eating scope on the same
 * thread, so one block bite is shown once. Leave, death, level unload and server stop events prune
 * the shared maps.
 */
package com.github.QuadaNo.moreanimation.moodvfx;

import com.github.QuadaNo.moreanimation.compat.animation.MaidAnimationData;
import com.github.QuadaNo.moreanimation.platform.event.AttackEntityEvent;
import com.github.QuadaNo.moreanimation.platform.event.EntityLeaveLevelEvent;
import com.github.QuadaNo.moreanimation.platform.event.EventPriority;
import com.github.QuadaNo.moreanimation.platform.event.LevelEvent;
import com.github.QuadaNo.moreanimation.platform.event.LivingDeathEvent;
import com.github.QuadaNo.moreanimation.platform.event.ServerStoppingEvent;
import com.github.QuadaNo.moreanimation.platform.event.SubscribeEvent;
import com.github.tartaricacid.touhoulittlemaid.api.block.IMaidEdibleBlock;
import com.github.tartaricacid.touhoulittlemaid.api.event.MaidAttackEvent;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.class_1676;
import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;

public final class MaidMoodGameplayEvents {
    /**
     * Identifies a maid by dimension plus UUID, so the same UUID in another dimension gets a
     * separate attack count.
     */
    private record MaidKey(class_5321<class_1937> dimension, UUID uuid) {}

    /**
     * Keeps a weak reference and the owner UUID so that an entry for a different entity object or
     * a different owner is detected and restarted, not reused.
     */
    private static final class AttackCount {
        final int entityId;
        final WeakReference<EntityMaid> entity;
        final UUID owner;
        int count;

        AttackCount(EntityMaid maid, UUID owner) {
            this.entityId = maid.method_5628();
            this.entity = new WeakReference<>(maid);
            this.owner = owner;
        }
    }

    private static final class FoodScope {
        final MaidKey maid;
        final int entityId;
        int consumed;
        int blacklisted;

        FoodScope(EntityMaid maid) {
            this.maid = MaidMoodGameplayEvents.key(maid);
            this.entityId = maid.method_5628();
        }

        /**
         * Both the numeric entity id and the dimension-and-UUID key must match, so another maid
         * eating on the same thread is never folded into this scope.
         */
        boolean matches(EntityMaid value) {
            return this.entityId == value.method_5628() && maid.equals(key(value));
        }
    }

    private static final Map<MaidKey, AttackCount> ATTACKS = new HashMap<>();
    /**
     * Events that were already counted, held weakly; an event seen a second time is not counted
     * again.
     */
    private static final Set<Object> SEEN_EVENTS = Collections.newSetFromMap(new WeakHashMap<>());
    /**
     * For each projectile, the maids it has already been counted against, so repeated hits from
     * one projectile count once per maid.
     */
    private static final Map<class_1676, Set<UUID>> PROJECTILE_HITS = new WeakHashMap<>();
    // Open block-eating scopes; food eaten inside one is reported once when the scope closes.
    private static final ThreadLocal<ArrayDeque<FoodScope>> FOOD_SCOPES = new ThreadLocal<>();

    private MaidMoodGameplayEvents() {}

    private static MaidKey key(EntityMaid maid) {
        return new MaidKey(maid.method_37908().method_27983(), maid.method_5667());
    }

    /**
     * Counts only live maids that are in a server level and not removed.
     */
    private static boolean valid(EntityMaid maid) {
        return maid != null && maid.method_37908() instanceof class_3218 && maid.method_5805() && !maid.method_31481();
    }

    /**
     * The attacker must be the maid's owner by UUID, must be alive and not a spectator, and must
     * be in the same level object.
     */
    private static boolean validOwner(EntityMaid maid, class_3222 player) {
        return valid(maid) && player.method_37908() == maid.method_37908() && player.method_5805() && !player.method_7325()
                && player.method_5667().equals(maid.method_6139());
    }

    /**
     * Lowest priority with receiveCanceled, so the hit still counts when another handler cancels
     * the attack.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void ownerAttack(AttackEntityEvent event) {
        if (event.getEntity() instanceof class_3222 owner && event.getTarget() instanceof EntityMaid maid
                && validOwner(maid, owner) && SEEN_EVENTS.add(event)) {
            countAttack(maid, owner);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void ownerProjectileAttack(MaidAttackEvent event) {
        // Only hits whose direct source is a projectile whose causing entity is the owner count
        // here; melee hits go through ownerAttack.
        if (event.getSource().method_5529() instanceof class_3222 owner
                && event.getSource().method_5526() instanceof class_1676 projectile) {
            EntityMaid maid = event.getMaid();
            if (validOwner(maid, owner) && SEEN_EVENTS.add(event)
                    && PROJECTILE_HITS.computeIfAbsent(projectile, ignored -> new HashSet<>())
                    .add(maid.method_5667())) {
                countAttack(maid, owner);
            }
        }
    }

    private static void countAttack(EntityMaid maid, class_3222 owner) {
        MaidKey key = key(maid);
        AttackCount entry = ATTACKS.get(key);
        // The count restarts when there is no entry, when the stored maid object is a different
        // one, or when the owner has changed.
        if (entry == null || entry.entity.get() != maid || !entry.owner.equals(owner.method_5667())) {
            entry = new AttackCount(maid, owner.method_5667());
            ATTACKS.put(key, entry);
        }
        // Every tenth counted hit fires the milestone and resets the count: hits 1 to 9 only
        // count, hit 10 fires, and hit 20 fires again.
        if (++entry.count >= 10) {
            entry.count = 0;
            MoodVisualController.ownerAttackMilestone(maid);
        }
    }

    public static void foodConsumed(EntityMaid maid, class_1799 beforeFood, int units) {
        if (!valid(maid) || units <= 0) return;
        // Either every unit counts as blacklisted or none does, judged on the stack as it was
        // before eating.
        recordFood(maid, units, MaidFoodRules.isBlacklistedConsumedFood(maid, beforeFood) ? units : 0);
    }

    private static void recordFood(EntityMaid maid, int units, int blacklisted) {
        if (!valid(maid) || units <= 0) return;
        // The newest open scope for this maid takes the units, and nothing is shown until that
        // scope closes.
        ArrayDeque<FoodScope> scopes = FOOD_SCOPES.get();
        if (scopes != null) {
            for (FoodScope scope : scopes) {
                if (scope.matches(maid)) {
                    scope.consumed += units;
                    scope.blacklisted += blacklisted;
                    return;
                }
            }
        }
        // Blacklisted food shows only the nanshou expression, once per blacklisted unit, in place
        // of the normal food visual; for example, 3 units with 2 blacklisted give two expressions
        // and no food visuals.
        if (blacklisted > 0) {
            for (int i = 0; i < blacklisted; i++) {
                MaidAnimationData.requestEventExpression(maid, "nanshou", "BLACKLIST_EAT");
            }
        } else {
            for (int i = 0; i < units; i++) {
                MoodVisualController.foodConsumed(maid);
            }
        }
    }

    /**
     * Wraps an edible block's consume call in a scope so that food reported through foodConsumed
     * during the call is shown once afterwards, even if consume throws; an invalid maid skips all
     * of this.
     */
    public static boolean consumeBlock(IMaidEdibleBlock edible, EntityMaid maid, class_2338 pos, class_2680 state) {
        if (!valid(maid)) return edible.consume(maid, pos, state);
        ArrayDeque<FoodScope> scopes = FOOD_SCOPES.get();
        if (scopes == null) {
            scopes = new ArrayDeque<>();
            FOOD_SCOPES.set(scopes);
        }
        FoodScope scope = new FoodScope(maid);
        // Only a block item whose block is this block yields a stack; otherwise the empty stack is
        // used, which is never blacklisted.
        class_1799 beforeFood = state.method_26204().method_8389() instanceof class_1747 item && item.method_7711() == state.method_26204() ? new class_1799(item) : class_1799.field_8037;
        scopes.push(scope);
        boolean result = false;
        try {
            result = edible.consume(maid, pos, state);
            return result;
        } finally {
            // Popping before recording keeps recordFood from adding the units back into this same
            // scope; with nested scopes for the same maid, the outer one takes the total.
            scopes.pop();
            if (scopes.isEmpty()) FOOD_SCOPES.remove();
            // If nothing was reported inside, a successful consume counts as one unit judged on
            // beforeFood; for example, consumed 0 with result true gives 1 unit, and consumed 3
            // gives 3 units with the scope's blacklisted count.
            int units = scope.consumed > 0 ? scope.consumed : result ? 1 : 0;
            int blacklisted = scope.consumed > 0 ? scope.blacklisted
                    : result && MaidFoodRules.isBlacklistedConsumedFood(maid, beforeFood) ? 1 : 0;
            recordFood(maid, units, blacklisted);
        }
    }

    /**
     * Removes the count only when it belongs to this exact entity object, so a stale maid with the
     * same key cannot erase a newer entry.
     */
    public static void clear(EntityMaid maid) {
        MaidKey key = key(maid);
        AttackCount entry = ATTACKS.get(key);
        if (entry != null && entry.entity.get() == maid) ATTACKS.remove(key);
    }

    @SubscribeEvent
    public static void leave(EntityLeaveLevelEvent event) {
        // Leaves on the client side are ignored.
        if (event.getLevel().method_8608()) return;
        if (event.getEntity() instanceof EntityMaid maid) {
            clear(maid);
            // Removes the maid from every projectile's hit set, so a projectile that is still live
            // can count against it again.
            PROJECTILE_HITS.values().forEach(hits -> hits.remove(maid.method_5667()));
        } else if (event.getEntity() instanceof class_1676 projectile) {
            PROJECTILE_HITS.remove(projectile);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void death(LivingDeathEvent event) {
        if (event.getEntity() instanceof EntityMaid maid && !maid.method_37908().method_8608()) clear(maid);
    }

    @SubscribeEvent
    public static void unload(LevelEvent.Unload event) {
        if (event.getLevel() instanceof class_3218 level) {
            // Unloading a server level drops the attack counts for its dimension and the
            // projectiles in that level.
            ATTACKS.keySet().removeIf(key -> key.dimension().equals(level.method_27983()));
            PROJECTILE_HITS.keySet().removeIf(projectile -> projectile.method_37908() == level);
        }
    }

    @SubscribeEvent
    public static void stop(ServerStoppingEvent event) {
        ATTACKS.clear();
        SEEN_EVENTS.clear();
        PROJECTILE_HITS.clear();
        // This clears FOOD_SCOPES only for the calling thread.
        FOOD_SCOPES.remove();
    }
}
