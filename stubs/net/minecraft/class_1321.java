/* Stand-in for Minecraft's class_1321 (TameableEntity): owner UUID and sitting, in the data tracker. */
package net.minecraft;

import java.util.Optional;
import java.util.UUID;

public abstract class class_1321 extends class_1308 {
    private static final class_2940<Optional<UUID>> OWNER_UUID = class_2945.method_12791(class_1321.class, class_2943.field_13313);
    private static final class_2940<Boolean> SITTING = class_2945.method_12791(class_1321.class, class_2943.field_13323);

    protected class_1321(class_1299<? extends class_1321> type, class_1937 level) {
        super(type, level);
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        builder.method_56912(OWNER_UUID, Optional.empty());
        builder.method_56912(SITTING, false);
    }

    public UUID method_6139() {
        return this.field_6011.method_12789(OWNER_UUID).orElse(null);
    }

    public void method_6174(UUID owner) {
        this.field_6011.method_12778(OWNER_UUID, Optional.ofNullable(owner));
    }

    /** The owner when it is a living entity in this level. */
    public class_1309 method_35057() {
        UUID owner = this.method_6139();
        if (owner == null || this.method_37908() == null) return null;
        for (class_1297 e : this.method_37908().entities()) {
            if (e instanceof class_1309 living && owner.equals(e.method_5667())) return living;
        }
        return null;
    }

    public boolean method_6171(class_1309 entity) {
        return entity.method_5667().equals(this.method_6139());
    }

    public boolean method_24345() {
        return this.field_6011.method_12789(SITTING);
    }

    @Override
    protected void method_5652(class_2487 compound) {
        super.method_5652(compound);
        if (this.method_6139() != null) compound.method_25927("Owner", this.method_6139());
        compound.method_10556("Sitting", this.method_24345());
    }

    @Override
    protected void method_5749(class_2487 compound) {
        super.method_5749(compound);
        // Owner is read only as a UUID and no tamed flag is kept in this stub, while Minecraft
        // also accepts an owner saved as a player name and marks the entity tamed once an owner is
        // read.
        this.method_6174(compound.method_25928("Owner") ? compound.method_25926("Owner") : null);
        this.field_6011.method_12778(SITTING, compound.method_10577("Sitting"));
    }
}
