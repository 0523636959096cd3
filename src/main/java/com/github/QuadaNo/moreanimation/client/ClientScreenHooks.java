/*
 * Opens an ExpressionScreen for the maid with the given entity id, handing it to the client
 * instance.
 */
package com.github.QuadaNo.moreanimation.client;

import com.github.QuadaNo.moreanimation.client.gui.ExpressionScreen;

import net.minecraft.class_310;

public final class ClientScreenHooks {
    private ClientScreenHooks() {}

    public static void openExpressionScreen(int maidId) {
        class_310.method_1551().method_1507(new ExpressionScreen(maidId));
    }
}
