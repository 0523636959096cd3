/*
 * Opens an ExpressionScreen for the given maid id through the client instance's method_1507.
 */
package com.github.QuadaNo.moreanimation.client;

import com.github.QuadaNo.moreanimation.client.gui.ExpressionScreen;

import net.minecraft.class_310;

public final class ExpressionItemClient {
    private ExpressionItemClient() {}

    public static void open(int maidId) {
        class_310.method_1551().method_1507(new ExpressionScreen(maidId));
    }
}
