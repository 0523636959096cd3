/* Stand-in for Minecraft's class_1297 (Entity): id, UUID, level, position, rotation, velocity, box, pose, data tracker, riding, removal, NBT, tick. */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.server.MinecraftServer;

public abstract class class_1297 {
    private static final AtomicInteger CURRENT_ID = new AtomicInteger();

    private final class_1299<?> type;
    private int id = CURRENT_ID.incrementAndGet();
    /** Host: drawn from the seeded sequence, so a script plays the same each time. */
    private UUID uuid = new UUID(class_5819.Java.SEEDS.nextLong(), class_5819.Java.SEEDS.nextLong());
    protected class_1937 level;
    private class_243 pos = class_243.field_1353;
    public double field_6014;
    public double field_6036;
    public double field_5969;
    private float yaw;
    private float pitch;
    public float field_5982;
    public float field_6004;
    private class_243 velocity = class_243.field_1353;
    private class_4048 dimensions;
    private class_238 box;
    private class_4050 pose = class_4050.field_18076;
    protected final class_2945 field_6011;
    private class_1297 vehicle;
    private final List<class_1297> passengers = new ArrayList<>();
    private class_5529 removalReason;
    public int field_6012;
    public boolean field_5960;
    private boolean noGravity;
    private boolean invisible;
    public float field_6017;
    protected boolean field_5952;
    private class_2561 customName;
    protected final class_5819 field_5974 = class_5819.method_43047();

    protected class_1297(class_1299<?> type, class_1937 level) {
        this.type = type;
        this.level = level;
        this.dimensions = type == null ? class_4048.method_18385(0.6F, 1.8F) : type.method_18386();
        this.box = this.dimensions.method_30231(0.0, 0.0, 0.0);
        class_2945.class_9222 builder = new class_2945.class_9222();
        this.method_5693(builder);
        this.field_6011 = builder.build();
    }

    protected abstract void method_5693(class_2945.class_9222 builder);

    protected abstract void method_5749(class_2487 tag);

    protected abstract void method_5652(class_2487 tag);

    public int method_5628() {
        return this.id;
    }

    public void method_5838(int id) {
        this.id = id;
    }

    public UUID method_5667() {
        return this.uuid;
    }

    public void method_5826(UUID uuid) {
        this.uuid = uuid;
    }

    public class_1299<?> method_5864() {
        return this.type;
    }

    public class_1937 method_37908() {
        return this.level;
    }

    /** Host: moves the entity into another level (dimension change). */
    public void setLevel(class_1937 level) {
        this.level = level;
    }

    public MinecraftServer method_5682() {
        return this.level == null ? null : this.level.method_8503();
    }

    public class_5455 method_56673() {
        return this.level.method_30349();
    }

    public class_5819 method_59922() {
        return this.field_5974;
    }

    // Position, rotation and movement

    public class_243 method_19538() {
        return this.pos;
    }

    public double method_23317() {
        return this.pos.field_1352;
    }

    public double method_23318() {
        return this.pos.field_1351;
    }

    public double method_23321() {
        return this.pos.field_1350;
    }

    public class_2338 method_24515() {
        return class_2338.method_49638(this.pos);
    }

    public void method_5814(double x, double y, double z) {
        this.pos = new class_243(x, y, z);
        this.box = this.dimensions.method_30231(x, y, z);
    }

    /** Sets position and rotation and makes them the previous ones too (teleport). */
    public void method_5808(double x, double y, double z, float yaw, float pitch) {
        this.method_5814(x, y, z);
        this.field_6014 = x;
        this.field_6036 = y;
        this.field_5969 = z;
        this.method_36456(yaw);
        this.method_36457(pitch);
        this.field_5982 = yaw;
        this.field_6004 = pitch;
    }

    public float method_36454() {
        return this.yaw;
    }

    public void method_36456(float yaw) {
        this.yaw = yaw;
    }

    public float method_36455() {
        return this.pitch;
    }

    public void method_36457(float pitch) {
        this.pitch = pitch;
    }

    public void method_5847(float headYaw) {
    }

    public void method_5636(float bodyYaw) {
    }

    public class_243 method_18798() {
        return this.velocity;
    }

    public void method_18799(class_243 velocity) {
        this.velocity = velocity;
    }

    /** Moves by the offset; a downward move stops on the highest block below (no horizontal collision). */
    public void method_5784(class_1313 type, class_243 movement) {
        double dy = movement.field_1351;
        if (!this.field_5960 && this.level != null && dy < 0) {
            double floor = Double.NEGATIVE_INFINITY;
            for (class_238 b : this.level.collisionBoxes(this.box.method_989(movement.field_1352, dy, movement.field_1350))) {
                if (b.field_1325 <= this.box.field_1322 + 1.0E-7) floor = Math.max(floor, b.field_1325);
            }
            if (floor > Double.NEGATIVE_INFINITY) dy = floor - this.box.field_1322;
        }
        this.method_5814(this.pos.field_1352 + movement.field_1352, this.pos.field_1351 + dy, this.pos.field_1350 + movement.field_1350);
        this.field_5952 = this.level != null && !this.level.method_8587(this, this.box.method_989(0.0, -0.01, 0.0));
    }

    public boolean method_24828() {
        return this.field_5952;
    }

    public void method_24830(boolean onGround) {
        this.field_5952 = onGround;
    }

    public class_243 method_33571() {
        return new class_243(this.pos.field_1352, this.pos.field_1351 + this.method_5751(), this.pos.field_1350);
    }

    public float method_5751() {
        return this.dimensions.eyeHeight();
    }

    /** The unit vector the entity looks along. */
    public class_243 method_5720() {
        return class_243.method_1030(this.pitch, this.yaw);
    }

    public float method_17682() {
        return this.dimensions.comp_2186();
    }

    public class_238 method_5829() {
        return this.box;
    }

    public class_238 method_5830() {
        return this.method_5829();
    }

    public float method_5871() {
        return 0.0F;
    }

    public class_4048 method_18377(class_4050 pose) {
        return this.type == null ? this.dimensions : this.type.method_18386();
    }

    /** Recomputes the dimensions for the current pose and the box around the position. */
    public void method_18382() {
        this.dimensions = this.method_18377(this.pose);
        this.box = this.dimensions.method_30231(this.pos.field_1352, this.pos.field_1351, this.pos.field_1350);
    }

    public class_4050 method_18376() {
        return this.pose;
    }

    public void method_18380(class_4050 pose) {
        this.pose = pose;
        this.method_18382();
    }

    public boolean method_5740() {
        return this.noGravity;
    }

    public void method_5875(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public boolean method_5767() {
        return this.invisible;
    }

    public void method_5648(boolean invisible) {
        this.invisible = invisible;
    }

    /** Air never runs out here (nothing drowns). */
    public int method_5669() {
        return 300;
    }

    /** In water when the block at the feet holds a fluid. */
    public boolean method_5799() {
        // Any fluid in the block at the feet counts here, lava included, while the game checks
        // only water and updates the result during the tick.
        return this.level != null && !this.level.method_8320(this.method_24515()).method_26227().method_15769();
    }

    public boolean method_5816() {
        return this.method_5799();
    }

    public double method_5858(class_1297 other) {
        return this.pos.method_1025(other.pos);
    }

    public double method_5707(class_243 point) {
        return this.pos.method_1025(point);
    }

    public boolean method_24516(class_1297 other, double radius) {
        return this.method_5858(other) < radius * radius;
    }

    public boolean method_5805() {
        return !this.method_31481();
    }

    public boolean method_5863() {
        return false;
    }

    public boolean method_5810() {
        return false;
    }

    public boolean method_30948() {
        return false;
    }

    public boolean method_7325() {
        return false;
    }

    public boolean method_5640(double distance) {
        // No render-distance multiplier and no guard for a NaN box size are applied here, though
        // the game applies both.
        double size = this.box.method_995() * 64.0;
        return distance < size * size;
    }

    /** Right-click by a player; entities do nothing by default. */
    public class_1269 method_5688(class_1657 player, class_1268 hand) {
        return class_1269.field_5811;
    }

    // Names

    public class_2561 method_5477() {
        return this.customName != null ? this.customName : class_2561.method_43471(this.type == null ? "entity" : this.type.method_5882());
    }

    public class_2561 method_5476() {
        // Gives the plain name only, while the game also adds team formatting and a hover event.
        return this.method_5477();
    }

    public class_2561 method_5797() {
        return this.customName;
    }

    public boolean method_16914() {
        return this.customName != null;
    }

    public void method_43496(class_2561 message) {
    }

    // Riding

    public class_1297 method_5854() {
        return this.vehicle;
    }

    public boolean method_5765() {
        return this.vehicle != null;
    }

    public List<class_1297> method_5685() {
        return List.copyOf(this.passengers);
    }

    public boolean method_5782() {
        return !this.passengers.isEmpty();
    }

    public boolean method_5804(class_1297 vehicle) {
        // Skips the game's checks that the vehicle accepts passengers and that riding it would not
        // form a loop through this entity's own passengers.
        if (vehicle == this || this.vehicle == vehicle) return false;
        this.method_5848();
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        return true;
    }

    public void method_5848() {
        if (this.vehicle != null) {
            this.vehicle.passengers.remove(this);
            this.vehicle = null;
        }
    }

    public class_1297 method_5668() {
        class_1297 root = this;
        while (root.vehicle != null) root = root.vehicle;
        return root;
    }

    /** Whether both ride the same root vehicle. */
    public boolean method_5794(class_1297 other) {
        return this.method_5668() == other.method_5668();
    }

    // Removal

    public boolean method_31481() {
        return this.removalReason != null;
    }

    public class_5529 method_35049() {
        return this.removalReason;
    }

    public void method_5650(class_5529 reason) {
        if (this.removalReason == null) this.removalReason = reason;
        // Always leaves the vehicle, whatever the reason, while the game leaves it only for
        // reasons whose destroy flag is set.
        this.method_5848();
        for (class_1297 passenger : this.method_5685()) passenger.method_5848();
    }

    public void method_31472() {
        this.method_5650(class_5529.field_26999);
    }

    // Tick

    public void method_5773() {
        this.method_5670();
    }

    /** Ticks a passenger: its own tick, then it is placed on its vehicle. */
    public void method_5842() {
        this.method_18799(class_243.field_1353);
        this.method_5773();
        if (this.vehicle != null) {
            class_243 at = this.vehicle.method_19538();
            // Puts the passenger at three quarters of the vehicle's height, while the game asks
            // the vehicle for the passenger's attachment position.
            this.method_5814(at.field_1352, at.field_1351 + this.vehicle.method_17682() * 0.75, at.field_1350);
        }
    }

    public void method_5670() {
        // Only the previous position, rotation and age are kept up here, and the game's fire,
        // fluid and portal handling is not done.
        this.field_6014 = this.pos.field_1352;
        this.field_6036 = this.pos.field_1351;
        this.field_5969 = this.pos.field_1350;
        this.field_5982 = this.yaw;
        this.field_6004 = this.pitch;
        this.field_6012++;
    }

    // NBT

    /** Saves the entity into the compound and returns it. */
    public class_2487 method_5647(class_2487 compound) {
        compound.method_10566("Pos", class_2499.of(this.pos.field_1352, this.pos.field_1351, this.pos.field_1350));
        compound.method_10566("Motion", class_2499.of(this.velocity.field_1352, this.velocity.field_1351, this.velocity.field_1350));
        compound.method_10566("Rotation", class_2499.of(this.yaw, this.pitch));
        compound.method_25927("UUID", this.uuid);
        // Stored as a plain string, while the game stores serialized text, and fewer keys are
        // written here than the game writes.
        if (this.customName != null) compound.method_10582("CustomName", this.customName.getString());
        if (this.noGravity) compound.method_10556("NoGravity", true);
        this.method_5652(compound);
        return compound;
    }

    /** Loads the entity from the compound. */
    public void method_5651(class_2487 compound) {
        class_2499 pos = compound.method_10554("Pos", 6);
        if (pos.size() == 3) this.method_5808(pos.method_10611(0), pos.method_10611(1), pos.method_10611(2), this.yaw, this.pitch);
        class_2499 motion = compound.method_10554("Motion", 6);
        // Large motion values are not clamped here, while the game resets them to zero on load.
        if (motion.size() == 3) this.velocity = new class_243(motion.method_10611(0), motion.method_10611(1), motion.method_10611(2));
        class_2499 rotation = compound.method_10554("Rotation", 5);
        if (rotation.size() == 2) {
            this.method_36456(rotation.method_10604(0));
            this.method_36457(rotation.method_10604(1));
        }
        if (compound.method_25928("UUID")) this.uuid = compound.method_25926("UUID");
        if (compound.method_10545("CustomName")) this.customName = class_2561.method_43470(compound.method_10558("CustomName"));
        this.noGravity = compound.method_10577("NoGravity");
        this.method_5749(compound);
    }

    public enum class_5529 {
        field_26998(true),
        field_26999(true),
        field_27001(false),
        field_27002(false);

        private final boolean destroy;

        class_5529(boolean destroy) {
            this.destroy = destroy;
        }

        public boolean method_31486() {
            return this.destroy;
        }

    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + "#" + this.id;
    }
}
