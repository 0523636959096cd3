/*
 * Fetches the server-side config state over a play channel, shows a Loading placeholder until the
 * matching reply arrives, and sends edits back as a save request. Load requests and saves draw
 * nonces from one shared counter. The response handler uses the nonce to pick its action: a reply
 * either opens the config screen for a pending Loading placeholder or reports the outcome of the
 * newest save in chat. Replies are only handled once register has run; until then a Loading
 * placeholder times out to default state. With no connection or no send permission, open builds
 * the screen from defaults and save does nothing.
 */
package com.github.QuadaNo.moreanimation.client.config;

import com.github.QuadaNo.moreanimation.platform.ConfigUiNetwork;

import io.netty.buffer.Unpooled;

import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

/** Client-side request and save relay for the server-side config. */
public final class ClientConfigTransport {
    /**
     * Shared nonce counter for loads and saves. It is pre-incremented, so the first nonce sent is
     * 1.
     */
    private static int sequence;
    /**
     * Nonce of the most recent save. It stays -1 until the first save, and the counter starts from
     * 1.
     */
    private static int lastSave = -1;

    public static void register() {
        ClientPlayNetworking.registerGlobalReceiver(ConfigUiNetwork.RESPONSE, (minecraft, handler, in, responseSender) -> {
            // These reads must keep this order and count to match the response layout, because the
            // buffer carries no field tags.
            int nonce = in.readInt();
            var state = new ConfigUiNetwork.State(
                    in.readBoolean(),
                    in.readBoolean(),
                    in.readBoolean(),
                    in.readLong(),
                    in.readBoolean(),
                    in.readInt(),
                    in.readInt(),
                    in.readBoolean(),
                    in.readInt(),
                    in.readInt(),
                    in.readLong(),
                    ConfigUiNetwork.readValues(in),
                    ConfigUiNetwork.readValues(in));
            // The buffer is read in full before this point because the lambda passed to execute
            // runs later.
            minecraft.execute(() -> {
                // A reply opens the screen only while the Loading placeholder for this exact nonce
                // is still current. A reply for a placeholder that was closed or timed out falls
                // through.
                if (minecraft.field_1755 instanceof Loading loading && loading.nonce == nonce) {
                    minecraft.method_1507(MoreAnimationConfigScreen.create(loading.parent, state));
                } else if (nonce == lastSave && minecraft.field_1724 != null) {
                    minecraft.field_1724.method_7353(class_2561.method_43471(
                            state.saved() ? "config.moreanimation.gui.server_saved" : "config.moreanimation.gui.server_rejected"), false);
                }
            });
        });
    }

    public static class_437 open(class_437 parent) {
        // With nothing to wait for, the screen opens at once on default state.
        if (class_310.method_1551().method_1562() == null || !ClientPlayNetworking.canSend(ConfigUiNetwork.REQUEST)) {
            return MoreAnimationConfigScreen.create(parent, ConfigUiNetwork.State.defaults());
        }
        // Example: the first open sends nonce 1 and a save after it gets 2, so late replies can be
        // told apart.
        int nonce = ++sequence;
        var out = new class_2540(Unpooled.buffer());
        out.writeInt(nonce);
        // false marks a load request. save writes true here, followed by the revisions and values.
        out.writeBoolean(false);
        ClientPlayNetworking.send(ConfigUiNetwork.REQUEST, out);
        // The placeholder stands in for the config screen until the handler replaces it.
        return new Loading(parent, nonce);
    }

    /** Sends the edited values only when something differs from the loaded state. */
    public static void save(ConfigUiNetwork.State original, boolean enabled, int minutes,
                            int chance, Map<String, Object> extra) {
        // && binds tighter than ||, so the four equality checks form one clause. Example: enabled
        // and minutes unchanged but chance going from 10 to 20 still sends.
        if (!original.available() || !original.editable()
                || original.enabled() == enabled
                && original.minutes() == minutes
                && original.chance() == chance
                && original.extra().equals(extra)) {
            return;
        }
        if (class_310.method_1551().method_1562() == null || !ClientPlayNetworking.canSend(ConfigUiNetwork.REQUEST)) {
            return;
        }
        var out = new class_2540(Unpooled.buffer());
        // Recording the nonce lets the handler report only this save's result.
        lastSave = ++sequence;
        out.writeInt(lastSave);
        out.writeBoolean(true);
        // Both revisions come from the loaded state, not from the edited values.
        out.writeLong(original.revision());
        out.writeBoolean(enabled);
        out.writeInt(minutes);
        out.writeInt(chance);
        out.writeLong(original.extraRevision());
        ConfigUiNetwork.writeValues(out, extra);
        ClientPlayNetworking.send(ConfigUiNetwork.REQUEST, out);
    }

    /**
     * Placeholder screen that keeps the parent and the nonce so that a reply can be matched to it
     * and the screen can be left again.
     */
    private static final class Loading extends class_437 {
        final class_437 parent;
        final int nonce;
        int ticks;

        Loading(class_437 parent, int nonce) {
            super(class_2561.method_43471("config.moreanimation.gui.loading"));
            this.parent = parent;
            this.nonce = nonce;
        }

        @Override
        public void method_25393() {
            // After 100 ticks without a matching reply it opens defaults. field_1755 then no
            // longer holds this Loading, so a late reply is dropped.
            if (++ticks >= 100) {
                class_310.method_1551().method_1507(MoreAnimationConfigScreen.create(parent, ConfigUiNetwork.State.defaults()));
            }
        }

        @Override
        public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
            method_25420(graphics);
            graphics.method_27534(field_22793, field_22785, field_22789 / 2, field_22790 / 2, 0xFFFFFF);
        }

        @Override
        public void method_25419() {
            // Closing does not cancel the request. Its reply then finds no Loading, and it never
            // equals lastSave.
            class_310.method_1551().method_1507(parent);
        }
    }
}
