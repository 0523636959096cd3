/*
 * Defines the server-side auto-groom invitation settings and keeps an immutable Snapshot of them
 * that other code reads through snapshot(). The static block first takes any values from the old
 * common file, clamps them and uses them as the spec defaults. register() hooks server start so
 * that each missing per-world config file is created before the config port loads it. It also
 * listens for load and reload of this spec. publish() rebuilds the snapshot on the server thread
 * with a higher revision, and the reloadconfig command and saveFromGui() both end by calling it.
 */
package com.github.QuadaNo.moreanimation.config;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.io.ParsingException;
import com.electronwill.nightconfig.core.io.ParsingMode;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;
import com.github.QuadaNo.moreanimation.facecake.FaceCakeConfig;
import com.github.QuadaNo.moreanimation.moodvfx.MoodVisualConfig;
import com.github.QuadaNo.moreanimation.platform.ServerLifecycleHooks;
import com.github.QuadaNo.moreanimation.platform.event.RegisterCommandsEvent;
import com.github.QuadaNo.moreanimation.platform.event.SubscribeEvent;
import com.github.QuadaNo.moreanimation.sleepblanket.SleepBlanketConfig;

import fuzs.forgeconfigapiport.fabric.api.neoforge.v4.NeoForgeModConfigEvents;
import fuzs.forgeconfigapiport.fabric.impl.handler.ServerLifecycleHandler;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.apache.logging.log4j.LogManager;

public final class AutoGroomConfig {
    public static final ModConfigSpec SPEC;
    public static final ModConfigSpec.BooleanValue ENABLED;
    public static final ModConfigSpec.IntValue INTERVAL;
    public static final ModConfigSpec.IntValue CHANCE;
    /**
     * Interval in ticks at 20 per second, e.g. 1 minute gives 1 * 60 * 20 = 1200 and the 60-minute
     * maximum gives 72000; the long literals keep the product out of int arithmetic.
     */
    public record Snapshot(long revision, boolean enabled, int minutes, int chance) { public long intervalTicks() {return minutes * 60L * 20L;}}
    /**
     * Volatile so threads that read snapshot() see the latest record; it is only replaced as a
     * whole, never mutated, and its revision grows with each rebuild.
     */
    private static volatile Snapshot current = new Snapshot(0, true, 1, 50);
    /**
     * The config last seen through publish, which the reload command and saveFromGui need; it is
     * cleared when that same config unloads.
     */
    private static ModConfig loaded;

    static {
        boolean enabled = true;
        int minutes = 1;
        int chance = 50;
        // carry values over from the old common config file, if present
        Path legacy = FabricLoader.getInstance().getConfigDir().resolve("moreanimation-common.toml");
        if (Files.isRegularFile(legacy)) {
            try (CommentedFileConfig file = CommentedFileConfig.of(legacy)) {
                file.load();
                Object rawEnabled = file.get("grooming.enableAutoGroomRequest");
                Object rawMinutes = file.get("grooming.autoGroomRequestCheckIntervalMinutes");
                Object rawChance = file.get("grooming.autoGroomRequestChancePercent");
                if (rawEnabled instanceof Boolean value) enabled = value;
                // Out-of-range legacy values are clamped rather than dropped, e.g. 90 minutes
                // becomes 60; a non-numeric entry leaves the default in place.
                if (rawMinutes instanceof Number value) minutes = Math.max(1, Math.min(60, value.intValue()));
                if (rawChance instanceof Number value) chance = Math.max(0, Math.min(100, value.intValue()));
            } catch (ParsingException e) {
                // A malformed file carries nothing over; the built-in defaults stay.
                LogManager.getLogger().warn("旧通用配置无法解析，使用默认值", e);
            }
        }
        // The possibly carried-over values become the spec defaults, so they are what a newly
        // created world file receives.
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        builder.push("grooming");
        ENABLED = builder.comment("休息日程自动梳毛邀请；服务端权威，关闭不影响已开始的正式梳毛")
                .define("enableAutoGroomRequest", enabled);
        INTERVAL = builder.comment("检查与请求结束冷却的分钟数；全新安装默认为1")
                .defineInRange("autoGroomRequestCheckIntervalMinutes", minutes, 1, 60);
        CHANCE = builder.comment("资格通过后的概率；全新安装默认为50，零关闭自动邀请")
                .defineInRange("autoGroomRequestChancePercent", chance, 0, 100);
        builder.pop();
        SPEC = builder.build();
    }

    public static void register() {
        final String modId = "moreanimation";
        class_2960 phase = class_2960.method_60655(modId, "world_config");
        // Orders this phase before the config port's handler phase, so the files written below
        // exist before that handler loads them.
        ServerLifecycleEvents.SERVER_STARTING.addPhaseOrdering(phase, ServerLifecycleHandler.BEFORE_PHASE);
        ServerLifecycleEvents.SERVER_STARTING.register(phase, server -> {
            // Stored first so that publish, called from the load events that follow, can find the
            // server and schedule work on it.
            ServerLifecycleHooks.current = server;
            prepareWorldConfig(server, "moreanimation-grooming-server.toml", SPEC);
            prepareWorldConfig(server, "moreanimation-mood-visual-server.toml", MoodVisualConfig.SERVER_SPEC);
            prepareWorldConfig(server, "moreanimation-face-cake-server.toml", FaceCakeConfig.SPEC);
            prepareWorldConfig(server, "moreanimation-sleepblanket-server.toml", SleepBlanketConfig.SPEC);
        });
        // The four specs share one mod id, so only events for this spec rebuild the snapshot.
        NeoForgeModConfigEvents.loading(modId).register(event -> { if (event.getSpec() == SPEC) publish(event); });
        NeoForgeModConfigEvents.reloading(modId).register(event -> { if (event.getSpec() == SPEC) publish(event); });
        NeoForgeModConfigEvents.unloading(modId).register(event -> { if (event == loaded) loaded = null; });
        // Rebuilds once more after start, so the snapshot reflects the loaded values even if
        // publish ran before the server was set.
        ServerLifecycleEvents.SERVER_STARTED.register(server -> current =
                new Snapshot(current.revision() + 1, ENABLED.get(), INTERVAL.get(), CHANCE.get()));
    }

    private static void prepareWorldConfig(MinecraftServer server, String name, ModConfigSpec spec) {
        Path target = server.method_27050(class_5218.field_24188).resolve("serverconfig").resolve(name);
        // An existing file is never overwritten, so edits made by admins survive restarts.
        if (Files.exists(target)) return;
        try {
            Files.createDirectories(target.getParent());
            Path defaultFile = FabricLoader.getInstance().getGameDir().resolve("defaultconfigs").resolve(name);
            // A copy under defaultconfigs takes precedence; otherwise correcting an empty
            // in-memory config fills it with the spec's defaults, which are then written as TOML.
            if (Files.isRegularFile(defaultFile)) Files.copy(defaultFile, target);
            else {
                CommentedConfig defaults = CommentedConfig.inMemory();
                spec.correct(defaults);
                try (BufferedWriter writer = Files.newBufferedWriter(target)) { new TomlWriter().write(defaults, writer); }
            }
        } catch (IOException e) { throw new IllegalStateException("创建世界配置失败：" + name, e); }
    }

    public static void saveFromGui() {
        // afterReload comes before publish, as it does in the reload command, so publish reads
        // values after the spec's reload handling.
        SPEC.save();
        SPEC.afterReload();
        // With no loaded config the save still happens, but the snapshot stays as it was until a
        // later load.
        if (loaded != null) publish(loaded);
    }

    public static Snapshot snapshot() { return current; }

    private static void publish(ModConfig config) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // Without a server only the config is remembered; SERVER_STARTED builds the snapshot
        // later.
        if (server == null) { loaded = config; return; }
        server.execute(() -> {
            loaded = config;
            // Each publish bumps the revision by one, e.g. 3 to 4, so holders of an older snapshot
            // can tell that the values changed.
            current = new Snapshot(current.revision() + 1, ENABLED.get(), INTERVAL.get(), CHANCE.get());
            LogManager.getLogger().info(
                    "[auto-groom-config] revision={} enabled={} intervalMinutes={} chancePercent={}",
                    current.revision(), current.enabled(), current.minutes(), current.chance());
        });
    }

    public static final class Command {
        @SubscribeEvent
        public static void register(RegisterCommandsEvent event) {
            event.getDispatcher().register(class_2170.method_9247("moreanimation")
                    .then(class_2170.method_9247("reloadconfig")
                            .requires(source -> source.method_9259(2))
                            .executes(context -> {
                                // Refuses when no config has been published or its data is not
                                // loaded, and returns 0.
                                if (loaded == null || loaded.getLoadedConfig() == null) {
                                    context.getSource().method_9213(class_2561.method_43471(
                                            "message.moreanimation.config.unavailable"));
                                    return 0;
                                }
                                try (BufferedReader reader = Files.newBufferedReader(loaded.getFullPath())) {
                                    CommentedConfig parsed = CommentedConfig.inMemory();
                                    // The file is parsed into a separate config, so a parse
                                    // failure leaves the live data untouched.
                                    new TomlParser().parse(reader, parsed, ParsingMode.REPLACE);
                                    // The parsed values are corrected against the spec before they
                                    // touch the live config.
                                    SPEC.correct(parsed);
                                    CommentedConfig data = loaded.getLoadedConfig().config();
                                    // Clearing and then refilling replaces the live data only
                                    // after parsing and correction have succeeded.
                                    data.clear();
                                    data.putAll(parsed);
                                    SPEC.afterReload();
                                    publish(loaded);
                                    context.getSource().method_9226(() -> class_2561.method_43471(
                                            "message.moreanimation.config.reloaded"), true);
                                    return 1;
                                } catch (RuntimeException | IOException e) {
                                    context.getSource().method_9213(class_2561.method_43471(
                                            "message.moreanimation.config.failed"));
                                    LogManager.getLogger()
                                            .error("自动梳毛配置重载失败", e);
                                    return 0;
                                }
                            })));
        }
    }
}
