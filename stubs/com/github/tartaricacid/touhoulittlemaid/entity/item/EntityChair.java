/* Stand-in for the maid mod's EntityChair: a seat entity with a model id and the height its rider sits at (synced through the data tracker). */
package com.github.tartaricacid.touhoulittlemaid.entity.item;

import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;

public class EntityChair extends class_1297 {
    public static final class_1299<EntityChair> TYPE = class_1299.class_1300.<EntityChair>method_5903(EntityChair::new, class_1311.field_17715)
            .method_17687(0.875F, 0.5F).method_27299(10).method_5905("touhou_little_maid:chair");
    private static final class_2940<String> MODEL_ID = class_2945.method_12791(EntityChair.class, class_2943.field_13326);
    private static final class_2940<Float> MOUNTED_HEIGHT = class_2945.method_12791(EntityChair.class, class_2943.field_13320);

    public EntityChair(class_1299<EntityChair> type, class_1937 level) {
        super(type, level);
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        builder.method_56912(MODEL_ID, "touhou_little_maid:cushion").method_56912(MOUNTED_HEIGHT, 0.125F);
    }

    public String getModelId() {
        return this.field_6011.method_12789(MODEL_ID);
    }

    public void setModelId(String modelId) {
        this.field_6011.method_12778(MODEL_ID, modelId);
    }

    public float getMountedHeight() {
        return this.field_6011.method_12789(MOUNTED_HEIGHT);
    }

    public void setMountedHeight(float height) {
        this.field_6011.method_12778(MOUNTED_HEIGHT, height);
    }

    @Override
    protected void method_5652(class_2487 compound) {
        compound.method_10582("ModelId", this.getModelId());
        compound.method_10548("MountedHeight", this.getMountedHeight());
    }

    @Override
    protected void method_5749(class_2487 compound) {
        if (compound.method_10545("ModelId")) this.setModelId(compound.method_10558("ModelId"));
        if (compound.method_10545("MountedHeight")) this.setMountedHeight(compound.method_10583("MountedHeight"));
    }
}
