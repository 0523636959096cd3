/* Stand-in for Minecraft's class_1309 (LivingEntity): health and damage, death, status effects, sleeping, hands and item use, brain, dimensions. */
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.main.Trace;

public abstract class class_1309 extends class_1297 {
    private static final class_4048 SLEEPING_DIMENSIONS = class_4048.method_18385(0.2F, 0.2F);

    protected boolean field_6272;
    public int field_6213;
    public int field_6235;
    public int field_6254;
    public boolean field_6252;
    public float field_6241;
    public float field_6259;
    public float field_6283;
    public float field_6220;
    protected float maxHealth = 20.0F;
    private float health;
    private float absorption;
    private float lastDamageTaken;
    public int field_6008;
    private final Map<class_6880<class_1291>, class_1293> effects = new LinkedHashMap<>();
    private Optional<class_2338> sleepingPosition = Optional.empty();
    private class_1799 mainHand = class_1799.field_8037;
    private class_1799 offHand = class_1799.field_8037;
    protected class_1799 field_6277 = class_1799.field_8037;
    private class_1268 activeHand = class_1268.field_5808;
    protected int field_6222;
    private final class_4095<?> brain = new class_4095<>();
    protected boolean field_6282;
    protected float field_6250;
    protected float field_6212;

    protected class_1309(class_1299<? extends class_1309> type, class_1937 level) {
        super(type, level);
        this.health = this.method_6063();
    }

    // Health and damage

    public float method_6032() {
        return this.health;
    }

    public void method_6033(float health) {
        this.health = Math.max(0.0F, Math.min(health, this.method_6063()));
    }

    /**
     * A fixed field here, while the game reads the max-health attribute.
     */
    public float method_6063() {
        return this.maxHealth;
    }

    public float method_6067() {
        return this.absorption;
    }

    public void method_6073(float absorption) {
        this.absorption = Math.max(0.0F, absorption);
    }

    public boolean method_29504() {
        return this.method_6032() <= 0.0F;
    }

    @Override
    public boolean method_5805() {
        return !this.method_31481() && this.method_6032() > 0.0F;
    }

    @Override
    public boolean method_5863() {
        return !this.method_31481();
    }

    @Override
    public boolean method_5810() {
        return this.method_5805() && !this.method_7325();
    }

    /** Hurts the entity (server only): wakes a sleeper, honours the 10-tick hurt cooldown, applies the damage, dies at 0. */
    public boolean method_5643(class_1282 source, float amount) {
        // The game's armor, resistance, shields, invulnerability and knockback are not applied in
        // this damage path.
        if (this.method_37908().method_8608() || this.method_29504()) return false;
        if (this.method_6113() && !this.method_37908().method_8608()) {
            this.method_18400();
        }
        if (this.field_6008 > 10) {
            if (amount <= this.lastDamageTaken) return false;
            this.method_6074(source, amount - this.lastDamageTaken);
            this.lastDamageTaken = amount;
        } else {
            this.lastDamageTaken = amount;
            this.field_6008 = 20;
            this.method_6074(source, amount);
            this.field_6254 = 10;
            this.field_6235 = this.field_6254;
        }
        Trace.log("damage", this + " " + source.method_5525() + " " + amount + " -> " + this.method_6032());
        if (this.method_29504()) this.method_6078(source);
        return true;
    }

    /** Absorption takes the damage first, health the rest (absorption is read before the amount is used). */
    protected void method_6074(class_1282 source, float amount) {
        // No armor or protection reduction comes before absorption, unlike the game.
        float absorption = this.method_6067();
        float rest = Math.max(amount - absorption, 0.0F);
        this.method_6073(absorption - (amount - rest));
        if (rest != 0.0F) {
            this.method_6033(this.method_6032() - rest);
            this.method_6073(this.method_6067() - rest);
        }
    }

    /** Dies once: the dead flag and the dying pose; the body is removed 20 ticks later. */
    public void method_6078(class_1282 source) {
        // No drops, death message or other death handling from the game are done here.
        if (this.method_31481() || this.field_6272) return;
        this.field_6272 = true;
        this.method_18380(class_4050.field_18081);
    }

    // Status effects

    public boolean method_6092(class_1293 effect) {
        return this.method_37222(effect, null);
    }

    public boolean method_37222(class_1293 effect, class_1297 source) {
        // No check that the entity can take the effect and no upgrade callback, though the game
        // has both.
        class_1293 old = this.effects.get(effect.method_5579());
        if (old == null) {
            this.effects.put(effect.method_5579(), effect);
            this.method_6020(effect, source);
            return true;
        }
        return old.upgrade(effect);
    }

    protected void method_6020(class_1293 effect, class_1297 source) {
    }

    protected void method_6129(class_1293 effect) {
    }

    public Collection<class_1293> method_6026() {
        return List.copyOf(this.effects.values());
    }

    public boolean method_6059(class_6880<class_1291> effect) {
        return this.effects.containsKey(effect);
    }

    public class_1293 method_6112(class_6880<class_1291> effect) {
        return this.effects.get(effect);
    }

    public class_1293 method_6111(class_6880<class_1291> effect) {
        return this.effects.remove(effect);
    }

    public boolean method_6012() {
        if (this.method_37908().method_8608()) return false;
        boolean any = false;
        for (class_1293 effect : new ArrayList<>(this.effects.values())) {
            this.effects.remove(effect.method_5579());
            this.method_6129(effect);
            any = true;
        }
        return any;
    }

    /** Counts every effect down; expired ones are removed. */
    protected void method_6050() {
        for (class_1293 effect : new ArrayList<>(this.effects.values())) {
            if (!effect.tick() && !this.method_37908().method_8608()) {
                this.effects.remove(effect.method_5579());
                this.method_6129(effect);
            }
        }
    }

    // Sleeping

    public boolean method_6113() {
        return this.sleepingPosition.isPresent();
    }

    public Optional<class_2338> method_18398() {
        return this.sleepingPosition;
    }

    /** Host: lies down in the bed at the position. */
    public void sleep(class_2338 bed) {
        this.sleepingPosition = Optional.of(bed);
        this.method_18380(class_4050.field_18078);
        this.method_5814(bed.method_10263() + 0.5, bed.method_10264() + 0.6875, bed.method_10260() + 0.5);
        this.method_18799(class_243.field_1353);
    }

    /** Host: sets or (with null) clears the sleeping position alone (client copies). */
    public void setSleepingPosition(class_2338 pos) {
        this.sleepingPosition = Optional.ofNullable(pos);
    }

    public void method_18400() {
        this.sleepingPosition = Optional.empty();
        this.method_18380(class_4050.field_18076);
    }

    // Hands and item use

    public class_1799 method_6047() {
        return this.method_5998(class_1268.field_5808);
    }

    public class_1799 method_6079() {
        return this.method_5998(class_1268.field_5810);
    }

    public class_1799 method_5998(class_1268 hand) {
        return hand == class_1268.field_5808 ? this.mainHand : this.offHand;
    }

    public void method_6122(class_1268 hand, class_1799 stack) {
        if (hand == class_1268.field_5808) this.mainHand = stack;
        else this.offHand = stack;
    }

    public void method_6104(class_1268 hand) {
        // Only the flag is set, and it is cleared at the end of the entity's tick, while the game
        // also runs a swing timer and tells clients.
        this.field_6252 = true;
    }

    public void method_6019(class_1268 hand) {
        class_1799 stack = this.method_5998(hand);
        if (!stack.method_7960() && !this.method_6115()) {
            this.field_6277 = stack;
            this.activeHand = hand;
            this.field_6222 = stack.method_7935(this);
        }
    }

    public boolean method_6115() {
        return !this.field_6277.method_7960();
    }

    public class_1799 method_6030() {
        return this.field_6277;
    }

    public int method_6014() {
        return this.field_6222;
    }

    /** Releases the use key: the use stops early. */
    public void method_6075() {
        // Skips the item's stop-using callback, which the game calls first.
        this.method_6021();
    }

    /** Clears the item in use. */
    public void method_6021() {
        this.field_6277 = class_1799.field_8037;
        this.field_6222 = 0;
    }

    /** The use time ran out: the item finishes (food is eaten) and the result goes back to the hand. */
    protected void method_6040() {
        if (this.method_37908().method_8608() || !this.method_6115()) return;
        class_1268 hand = this.activeHand;
        if (this.field_6277 != this.method_5998(hand)) {
            this.method_6075();
            return;
        }
        class_1799 result = this.field_6277.method_7910(this.method_37908(), this);
        if (result != this.field_6277) this.method_6122(hand, result);
        this.method_6021();
    }

    /**
     * No per-tick usage callback reaches the item, while the game calls one on each tick of use.
     */
    private void tickActiveItem() {
        if (!this.method_6115()) return;
        if (this.field_6277 != this.method_5998(this.activeHand)) {
            this.method_6021();
            return;
        }
        if (--this.field_6222 == 0 && !this.method_37908().method_8608()) this.method_6040();
    }

    // Movement inputs

    public void method_6100(boolean jumping) {
        this.field_6282 = jumping;
    }

    public void method_6125(float speed) {
        // Writes the forward input, the same field as method_5930, while the game keeps a separate
        // movement speed.
        this.field_6250 = speed;
    }

    public void method_5930(float speed) {
        this.field_6250 = speed;
    }

    public void method_5938(float speed) {
        this.field_6212 = speed;
    }

    @Override
    public void method_5847(float headYaw) {
        this.field_6241 = headYaw;
    }

    @Override
    public void method_5636(float bodyYaw) {
        this.field_6283 = bodyYaw;
    }

    // Brain, sight, dimensions

    public class_4095<?> method_18868() {
        return this.brain;
    }

    /** Whether nothing solid lies between the two eyes (within 128 blocks). */
    public boolean method_6057(class_1297 other) {
        if (other.method_37908() != this.method_37908()) return false;
        class_243 from = this.method_33571(), to = other.method_33571();
        if (to.method_1022(from) > 128.0) return false;
        return this.method_37908().method_17742(new class_3959(from, to, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, this))
                .method_17783() == class_239.class_240.field_1333;
    }

    @Override
    public class_4048 method_18377(class_4050 pose) {
        return pose == class_4050.field_18078 ? SLEEPING_DIMENSIONS : super.method_18377(pose);
    }

    // Tick

    @Override
    public void method_5670() {
        this.field_6259 = this.field_6241;
        this.field_6220 = this.field_6283;
        super.method_5670();
        if (this.field_6008 > 0) this.field_6008--;
        if (this.field_6235 > 0) this.field_6235--;
        this.method_6050();
        if (this.method_29504() && !this.method_37908().method_8608() && ++this.field_6213 >= 20) this.method_5650(class_5529.field_26998);
    }

    @Override
    public void method_5773() {
        super.method_5773();
        this.tickActiveItem();
        this.field_6252 = false;
    }

    // NBT

    @Override
    protected void method_5652(class_2487 compound) {
        // Far fewer keys are written than the game writes, which also include effects, hurt and
        // death timers and attributes.
        compound.method_10548("Health", this.method_6032());
        compound.method_10548("AbsorptionAmount", this.method_6067());
        this.sleepingPosition.ifPresent(pos -> {
            compound.method_10569("SleepingX", pos.method_10263());
            compound.method_10569("SleepingY", pos.method_10264());
            compound.method_10569("SleepingZ", pos.method_10260());
        });
    }

    @Override
    protected void method_5749(class_2487 compound) {
        if (compound.method_10573("Health", 99)) this.method_6033(compound.method_10583("Health"));
        this.method_6073(compound.method_10583("AbsorptionAmount"));
        if (compound.method_10573("SleepingX", 99)) {
            this.sleepingPosition = Optional.of(new class_2338(compound.method_10550("SleepingX"), compound.method_10550("SleepingY"), compound.method_10550("SleepingZ")));
            this.method_18380(class_4050.field_18078);
        }
    }
}
