/*
 * Sets up the client side of the config UI. It installs the response receiver first, then
 * registers the client command "moreanimationconfig", which opens the config flow on top of
 * whatever is in field_1755.
 */
package com.github.QuadaNo.moreanimation.client.config;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.class_310;

/** Client-only bootstrap for the config screen and its command. */
public final class ConfigGuiEntrypoint {
    public static void register() {
        ClientConfigTransport.register();
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, access) -> dispatcher.register(
                ClientCommandManager.literal("moreanimationconfig").executes(ctx -> {
                    class_310 minecraft = ((FabricClientCommandSource) ctx.getSource()).getClient();
                    // The screen change runs as a task passed to method_18858 rather than in the
                    // command body. The current field_1755 becomes the parent that closing returns
                    // to.
                    minecraft.method_18858(() -> minecraft.method_1507(ClientConfigTransport.open(minecraft.field_1755)));
                    // 1 is the Brigadier success count.
                    return 1;
                })));
    }
}
