/* Stand-in for the maid mod's EntityMaid: a tameable mob with a model (no YSM), chat bubbles, favorability, a backpack, schedule and task, sitting pose and begging (synced through the data tracker), and its own damage override. */
package com.github.tartaricacid.touhoulittlemaid.entity.passive;

import cn.sh1rocu.touhoulittlemaid.util.itemhandler.CombinedInvWrapper;
import cn.sh1rocu.touhoulittlemaid.util.itemhandler.ItemStackHandler;

import com.github.tartaricacid.touhoulittlemaid.api.event.MaidAttackEvent;
import com.github.tartaricacid.touhoulittlemaid.api.task.IMaidTask;
import com.github.tartaricacid.touhoulittlemaid.entity.chatbubble.ChatBubbleManager;
import com.github.tartaricacid.touhoulittlemaid.entity.favorability.FavorabilityManager;
import com.github.tartaricacid.touhoulittlemaid.entity.task.TaskIdle;

import net.minecraft.class_1282;
import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_1321;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1856;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_4168;

public class EntityMaid extends class_1321 {
    public static final class_1299<EntityMaid> TYPE = class_1299.class_1300.<EntityMaid>method_5903(EntityMaid::new, class_1311.field_6294)
            .method_17687(0.6F, 1.5F).method_27299(10).method_5905("touhou_little_maid:maid");
    public static final String DEFAULT_MODEL_ID = "touhou_little_maid:hakurei_reimu";
    private static final class_2940<String> MODEL_ID = class_2945.method_12791(EntityMaid.class, class_2943.field_13326);
    private static final class_2940<Boolean> SITTING_POSE = class_2945.method_12791(EntityMaid.class, class_2943.field_13323);
    private static final class_2940<Boolean> BEGGING = class_2945.method_12791(EntityMaid.class, class_2943.field_13323);
    private static final class_1856 TEMPTATION = class_1856.method_8091(class_1802.field_17534);

    /** The maid mod's own animation playing (0: none). */
    public int animationId;
    private final ChatBubbleManager chatBubbleManager = new ChatBubbleManager(this);
    private final FavorabilityManager favorabilityManager = new FavorabilityManager(this);
    private final ItemStackHandler maidInv = new ItemStackHandler(6);
    private IMaidTask task = TaskIdle.INSTANCE;

    public EntityMaid(class_1299<EntityMaid> type, class_1937 level) {
        super(type, level);
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        super.method_5693(builder);
        builder.method_56912(MODEL_ID, DEFAULT_MODEL_ID).method_56912(SITTING_POSE, false).method_56912(BEGGING, false);
    }

    public String getModelId() {
        return this.field_6011.method_12789(MODEL_ID);
    }

    public void setModelId(String modelId) {
        this.field_6011.method_12778(MODEL_ID, modelId);
    }

    /** No Yes Steve Model here: never a YSM model. */
    public boolean isYsmModel() {
        return false;
    }

    public String getYsmModelId() {
        return "";
    }

    public String getYsmModelTexture() {
        return "";
    }

    public class_2561 getYsmModelName() {
        return class_2561.method_43473();
    }

    public boolean isMaidInSittingPose() {
        return this.field_6011.method_12789(SITTING_POSE);
    }

    public void setInSittingPose(boolean sitting) {
        this.field_6011.method_12778(SITTING_POSE, sitting);
    }

    /**
     * BEGGING is never written, since its key is private and no method here sets it, so this
     * always reads the false default from method_5693; the maid mod turns it on while a player
     * tempts her.
     */
    public boolean isBegging() {
        return this.field_6011.method_12789(BEGGING);
    }

    public class_1856 getTemptationItem() {
        return TEMPTATION;
    }

    public ChatBubbleManager getChatBubbleManager() {
        return this.chatBubbleManager;
    }

    public FavorabilityManager getFavorabilityManager() {
        return this.favorabilityManager;
    }

    /**
     * This wraps only the six main slots; the maid mod also joins the slots her backpack opens.
     */
    public CombinedInvWrapper getAvailableBackpackInv() {
        return new CombinedInvWrapper(this.maidInv);
    }

    /**
     * The task field is private and never reassigned here, so this always returns
     * TaskIdle.INSTANCE; the maid mod lets the player set a task.
     */
    public IMaidTask getTask() {
        return this.task;
    }

    /** The day schedule: work from dawn (day time 0) to dusk (12000), rest through the night. */
    public class_4168 getScheduleDetail() {
        // Only this day schedule exists here; the maid mod chooses by the maid's schedule setting,
        // which can also be night or all day.
        return Math.floorMod(this.method_37908().method_8532(), 24000L) < 12000L ? class_4168.field_18596 : class_4168.field_18595;
    }

    /** Attacks are offered to MaidAttackEvent first; a cancelled one leaves her unhurt. */
    @Override
    public boolean method_5643(class_1282 source, float amount) {
        if (!this.method_37908().method_8608()) {
            MaidAttackEvent event = new MaidAttackEvent(this, source);
            MaidAttackEvent.CALLBACK.invoker().onAttack(event);
            if (event.isCanceled()) return false;
        }
        return super.method_5643(source, amount);
    }

    /** The maid's own damage step: absorption takes the damage first, health the rest (absorption is read before the amount). */
    @Override
    protected void method_6074(class_1282 source, float amount) {
        float absorption = this.method_6067();
        float rest = Math.max(amount - absorption, 0.0F);
        this.method_6073(absorption - (amount - rest));
        if (rest != 0.0F) {
            this.method_6033(this.method_6032() - rest);
            this.method_6073(this.method_6067() - rest);
        }
    }

    @Override
    protected void method_5652(class_2487 compound) {
        super.method_5652(compound);
        compound.method_10582("ModelId", this.getModelId());
        compound.method_10556("MaidSittingPose", this.isMaidInSittingPose());
        compound.method_10569("Favorability", this.favorabilityManager.getFavorability());
        class_2487 inventory = new class_2487();
        for (int slot = 0; slot < this.maidInv.getSlots(); slot++) {
            class_1799 stack = this.maidInv.getStackInSlot(slot);
            if (!stack.method_7960()) inventory.method_10566(String.valueOf(slot), stack.method_57375(this.method_37908().method_30349()));
        }
        compound.method_10566("MaidInv", inventory);
    }

    @Override
    protected void method_5749(class_2487 compound) {
        super.method_5749(compound);
        if (compound.method_10545("ModelId")) this.setModelId(compound.method_10558("ModelId"));
        this.setInSittingPose(compound.method_10577("MaidSittingPose"));
        this.favorabilityManager.setFavorability(compound.method_10550("Favorability"));
        class_2487 inventory = compound.method_10562("MaidInv");
        for (int slot = 0; slot < this.maidInv.getSlots(); slot++) {
            this.maidInv.setStackInSlot(slot, inventory.method_10545(String.valueOf(slot))
                    ? class_1799.method_57359(this.method_37908().method_30349(), inventory.method_10562(String.valueOf(slot))) : class_1799.field_8037);
        }
    }
}
