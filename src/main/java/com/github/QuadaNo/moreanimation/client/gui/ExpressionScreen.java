/*
 * Shows a screen for one maid with one centered button that toggles her manual crying through
 * LocalTears, and draws the title 30 pixels above mid-height.
 */
package com.github.QuadaNo.moreanimation.client.gui;

import com.github.QuadaNo.moreanimation.client.tears.LocalTears;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * The expression item's screen for one maid: a switch for manual crying (ManualCryingPacket).
 */
public final class ExpressionScreen extends class_437 {
    private final int maidId;
    private class_4185 crying;

    public ExpressionScreen(int maidId) {
        super(class_2561.method_43471("screen.moreanimation.expression.title"));
        this.maidId = maidId;
    }

    @Override
    protected void method_25426() {
        // The button is 150 by 20 and centered across the screen, with its top 10 pixels above
        // mid-height; a 400-wide screen puts its left edge at 125.
        crying = method_37063(class_4185.method_46430(cryingLabel(), b -> LocalTears.toggle(maidId))
                .method_46434(field_22789 / 2 - 75, field_22790 / 2 - 10, 150, 20).method_46431());
    }

    /** Follows the synced state, which changes once the server answers the request. */
    private class_2561 cryingLabel() {
        return class_2561.method_43471("screen.moreanimation.expression.crying." + (LocalTears.enabled(maidId) ? "on" : "off"));
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        // The label is refreshed before the superclass draws the widgets, so each frame shows the
        // current enabled state.
        crying.method_25355(cryingLabel());
        super.method_25394(graphics, mouseX, mouseY, partialTick);
        graphics.method_27534(field_22793, field_22785, field_22789 / 2, field_22790 / 2 - 30, 0xFFFFFF);
    }
}
