/*
 * Carries a config-editing request and reply between a player and the server over the REQUEST and
 * RESPONSE channels. When a request arrives, the server thread checks three things: every listed
 * config spec is loaded, the sender may edit, and the values are in range. It then may save, and
 * it always answers on RESPONSE with the current values and the defaults. FIELDS ties six extra
 * values to their specs, and config load, reload and unload events keep LOADED in step and bump
 * REVISION. That counter and the auto-groom snapshot revision act as version checks, so a request
 * built from stale values is refused.
 */
package com.github.QuadaNo.moreanimation.platform;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.github.QuadaNo.moreanimation.config.AutoGroomConfig;
import com.github.QuadaNo.moreanimation.facecake.FaceCakeConfig;
import com.github.QuadaNo.moreanimation.moodvfx.MoodVisualConfig;
import com.github.QuadaNo.moreanimation.sleepblanket.SleepBlanketConfig;

import fuzs.forgeconfigapiport.api.config.v2.ModConfigEvents;

import io.netty.buffer.Unpooled;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public final class ConfigUiNetwork {
    public static final class_2960 REQUEST = new class_2960("moreanimation", "config_ui_v2/request");
    public static final class_2960 RESPONSE = new class_2960("moreanimation", "config_ui_v2/response");

    /**
     * Pairs a value with the spec that owns it, so loading, saving and revision bumps can be
     * grouped per spec.
     */
    private record Field(ForgeConfigSpec spec, ForgeConfigSpec.ConfigValue<?> value) {}

    /**
     * Insertion order fixes the order in which extra values are written, so both maps in a reply
     * list keys in this order.
     */
    private static final Map<String, Field> FIELDS = new LinkedHashMap<>();
    /**
     * Specs seen loaded and not yet unloaded; until a field's spec is here, extraValues reports
     * that field's default instead of its current value.
     */
    private static final Set<ForgeConfigSpec> LOADED = ConcurrentHashMap.newKeySet();
    /**
     * Rises on each counted load, reload or unload and on each extra save that changes something;
     * a request must echo the current value to save.
     */
    private static final AtomicLong REVISION = new AtomicLong();

    static {
        FIELDS.put("facecake.enableFaceCakeExperimental", new Field(FaceCakeConfig.SPEC, FaceCakeConfig.ENABLED));
        FIELDS.put("sleepblanket.enableSleepBlanketExperimental", new Field(SleepBlanketConfig.SPEC, SleepBlanketConfig.ENABLED));
        FIELDS.put("sleepblanket.enableMaidAutoBlanket", new Field(SleepBlanketConfig.SPEC, SleepBlanketConfig.AUTO_MAID));
        FIELDS.put("mood_server.enableRandomMoodVisuals", new Field(MoodVisualConfig.SERVER_SPEC, MoodVisualConfig.ENABLE_RANDOM_MOOD_VISUALS));
        FIELDS.put("mood_server.randomMoodVisualChancePercent", new Field(MoodVisualConfig.SERVER_SPEC, MoodVisualConfig.RANDOM_MOOD_VISUAL_CHANCE_PERCENT));
        FIELDS.put("mood_server.chijingKillMaxHealthThreshold", new Field(MoodVisualConfig.SERVER_SPEC, MoodVisualConfig.CHIJING_KILL_MAX_HEALTH_THRESHOLD));
    }

    public record State(boolean available, boolean editable, boolean saved, long revision,
                        boolean enabled, int minutes, int chance, boolean defaultEnabled, int defaultMinutes, int defaultChance,
                        long extraRevision, Map<String, Object> extra, Map<String, Object> extraDefaults) {
        /**
         * Copies both maps into unmodifiable ones; Map.copyOf throws on null keys or values, so
         * neither map may hold null.
         */
        public State {
            extra = Map.copyOf(extra);
            extraDefaults = Map.copyOf(extraDefaults);
        }

        /**
         * Placeholder state: not available, not editable, both revisions -1, and every value set
         * to its config default.
         */
        public static State defaults() {
            return new State(false, false, false, -1L, AutoGroomConfig.ENABLED.getDefault(),
                    AutoGroomConfig.INTERVAL.getDefault(), AutoGroomConfig.CHANCE.getDefault(),
                    AutoGroomConfig.ENABLED.getDefault(), AutoGroomConfig.INTERVAL.getDefault(),
                    AutoGroomConfig.CHANCE.getDefault(), -1L, extraValues(true), extraValues(true));
        }
    }

    /**
     * With defaults false, a field whose spec is not in LOADED still yields its default, so a
     * reply never reads an unloaded spec's live value.
     */
    private static Map<String, Object> extraValues(boolean defaults) {
        Map<String, Object> values = new LinkedHashMap<>();
        FIELDS.forEach((key, field) -> values.put(key, defaults || !LOADED.contains(field.spec())
                ? field.value().getDefault() : field.value().get()));
        return values;
    }

    /**
     * Writes the count, then per entry the key (limit 128), a flag that is true for Boolean, and
     * the boolean or int; a value that is neither fails the Integer cast with ClassCastException.
     */
    public static void writeValues(class_2540 buffer, Map<String, Object> values) {
        buffer.method_10804(values.size());
        values.forEach((key, value) -> {
            buffer.method_10788(key, 128);
            buffer.writeBoolean(value instanceof Boolean);
            if (value instanceof Boolean bool) buffer.writeBoolean(bool);
            else buffer.writeInt((Integer) value);
        });
    }

    /**
     * Mirrors writeValues; a count above FIELDS.size() (six) or a repeated key throws
     * IllegalArgumentException, while unknown keys pass here and are rejected later by valid.
     */
    public static Map<String, Object> readValues(class_2540 buffer) {
        int size = buffer.method_10816();
        if (size < 0 || size > FIELDS.size()) throw new IllegalArgumentException("配置字段数量不合法");
        Map<String, Object> values = new LinkedHashMap<>();
        for (int i = 0; i < size; i++) {
            String key = buffer.method_10800(128);
            Object value = buffer.readBoolean() ? buffer.readBoolean() : buffer.readInt();
            if (values.put(key, value) != null) throw new IllegalArgumentException("重复配置字段");
        }
        return values;
    }

    /**
     * Counts only SERVER configs backed by a CommentedFileConfig; the first field sharing the spec
     * marks it loaded and bumps REVISION once, then returns.
     */
    private static void changed(ModConfig config) {
        if (config.getType() != ModConfig.Type.SERVER
                || !(config.getConfigData() instanceof CommentedFileConfig)) return;
        for (Field field : FIELDS.values()) {
            if (field.spec() == config.getSpec()) {
                LOADED.add(field.spec());
                REVISION.incrementAndGet();
                return;
            }
        }
    }

    /**
     * Requires exactly the FIELDS key set, so a partial or empty map fails; each value must be an
     * instance of its default's class and pass the spec's own test, so an Integer the spec rejects
     * fails the whole map.
     */
    private static boolean valid(Map<String, Object> values) {
        if (!values.keySet().equals(FIELDS.keySet())) return false;
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Field field = FIELDS.get(entry.getKey());
            Object value = entry.getValue();
            ForgeConfigSpec.ValueSpec spec = field.spec().getSpec()
                    .get(field.value().getPath());
            if (!field.value().getDefault().getClass().isInstance(value) || !spec.test(value)) return false;
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    private static void saveExtras(Map<String, Object> values) {
        Set<ForgeConfigSpec> dirty = new HashSet<>();
        values.forEach((key, value) -> {
            Field field = FIELDS.get(key);
            if (!Objects.equals(field.value().get(), value)) {
                ((ForgeConfigSpec.ConfigValue<Object>) field.value()).set(value);
                dirty.add(field.spec());
            }
        });
        dirty.forEach(ForgeConfigSpec::save);
        if (!dirty.isEmpty()) {
            REVISION.incrementAndGet();
            FaceCakeConfig.applyServerState();
        }
    }

    public static void register() {
        ModConfigEvents.loading("moreanimation").register(ConfigUiNetwork::changed);
        ModConfigEvents.reloading("moreanimation").register(ConfigUiNetwork::changed);
        // LOADED.remove is true only for the first field matching the spec, so REVISION rises once
        // per unloaded spec.
        ModConfigEvents.unloading("moreanimation").register(config -> {
            for (Field field : FIELDS.values()) {
                if (field.spec() == config.getSpec() && LOADED.remove(field.spec())) {
                    REVISION.incrementAndGet();
                }
            }
        });
        ServerPlayNetworking.registerGlobalReceiver(REQUEST, (server, player, ignored, buffer, sender) -> {
            // Without the change flag only the nonce and flag are read and the rest take
            // placeholders; the && keeps enabled from reading the buffer.
            int nonce = buffer.readInt();
            boolean change = buffer.readBoolean();
            long revision = change ? buffer.readLong() : -1L;
            boolean enabled = change && buffer.readBoolean();
            int minutes = change ? buffer.readInt() : 1;
            int chance = change ? buffer.readInt() : 50;
            long extraRevision = change ? buffer.readLong() : -1L;
            // A malformed map throws here, before any work is queued for the server thread.
            Map<String, Object> extra = change ? readValues(buffer) : Map.of();
            // Leftover bytes mean the layout did not match; such a request gets no reply at all.
            if (buffer.isReadable()) return;
            // Checks, saving and the reply run on the server thread, after the buffer has been
            // fully read.
            server.execute(() -> {
                boolean available = FIELDS.values().stream().allMatch(field -> LOADED.contains(field.spec()));
                boolean allowed = player.method_5671().method_9259(2)
                        || server.method_19466(player.method_7334());
                boolean valid = minutes >= 1 && minutes <= 60 && chance >= 0 && chance <= 100 && valid(extra);
                // The chain stops at the first false, so saveFromGui runs only when every check
                // passes and both revisions match; a sender holding REVISION 4 after another save
                // raised it to 5 gets saved false plus the fresh values.
                boolean saved = change && available && allowed && valid
                        && revision == AutoGroomConfig.snapshot().revision()
                        && extraRevision == REVISION.get()
                        && AutoGroomConfig.saveFromGui(enabled, minutes, chance);
                // Extras are saved only after saveFromGui returned true, so a failed auto-groom
                // save leaves them untouched.
                if (saved) saveExtras(extra);
                // The reply is sent whether or not anything was saved and echoes the nonce; its
                // field order must match whatever reads RESPONSE.
                AutoGroomConfig.Snapshot snapshot = AutoGroomConfig.snapshot();
                class_2540 reply = new class_2540(Unpooled.buffer());
                reply.writeInt(nonce);
                reply.writeBoolean(available);
                reply.writeBoolean(allowed);
                reply.writeBoolean(saved);
                reply.writeLong(snapshot.revision());
                reply.writeBoolean(snapshot.enabled());
                reply.writeInt(snapshot.minutes());
                reply.writeInt(snapshot.chance());
                reply.writeBoolean(AutoGroomConfig.ENABLED.getDefault());
                reply.writeInt(AutoGroomConfig.INTERVAL.getDefault());
                reply.writeInt(AutoGroomConfig.CHANCE.getDefault());
                reply.writeLong(REVISION.get());
                // Live values first (defaults for any unloaded spec), then the plain defaults.
                writeValues(reply, extraValues(false));
                writeValues(reply, extraValues(true));
                ServerPlayNetworking.send(player, RESPONSE, reply);
            });
        });
    }

}
