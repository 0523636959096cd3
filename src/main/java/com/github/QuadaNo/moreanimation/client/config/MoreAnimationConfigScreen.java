/*
 * Builds a Cloth Config screen from the public config fields of several classes, with a help
 * category first and then categories per section. Each entry's save consumer only queues a setter
 * into a per-section list. The builder's saving runnable later runs those queues and writes each
 * spec, so leaving without saving discards every change. Common settings are committed unless
 * multiplayer is true. Local display sections are committed when their spec is loaded. World
 * sections are handed to the opened server and applied only if that same server is still open.
 */
package com.github.QuadaNo.moreanimation.client.config;

import com.github.QuadaNo.moreanimation.config.AutoGroomConfig;
import com.github.QuadaNo.moreanimation.config.MoreAnimationConfig;
import com.github.QuadaNo.moreanimation.facecake.FaceCakeConfig;
import com.github.QuadaNo.moreanimation.moodvfx.MoodVisualConfig;
import com.github.QuadaNo.moreanimation.moodvfx.client.MoodVisualClientConfig;
import com.github.QuadaNo.moreanimation.sleepblanket.BlanketRenderConfig;
import com.github.QuadaNo.moreanimation.sleepblanket.SleepBlanketConfig;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.api.ConfigBuilder;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.api.ConfigEntryBuilder;

import net.minecraft.class_1132;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_5250;
import net.neoforged.neoforge.common.ModConfigSpec;

/** 对配置值的修改先暂存；只有最终保存时才提交，取消时不写入。 */
public final class MoreAnimationConfigScreen {

    public static class_437 create(class_437 parent) {
        class_310 minecraft = class_310.method_1551();
        class_1132 openedServer = minecraft.method_1576();
        // multiplayer is true only when method_1562 returns something while no opened server
        // exists; it makes the common entries read-only and stops their edits from being
        // committed.
        boolean multiplayer = minecraft.method_1562() != null && openedServer == null;
        ConfigBuilder builder = ConfigBuilder.create()
                .setParentScreen(parent)
                .setTitle(class_2561.method_43471("moreanimation.config.title"));
        ConfigEntryBuilder entryBuilder = builder.entryBuilder();
        ConfigCategory help = builder.getOrCreateCategory(class_2561.method_43471("moreanimation.config.help"));
        help.addEntry(entryBuilder.startTextDescription(class_2561.method_43470(multiplayer
                        ? "当前连接远程服务器：玩法配置只读；本地情绪特效和被子显示仍可编辑。服务器配置请由管理员修改服务器文件。"
                        : "保存后配置按原功能的读取时机生效；已开始的动作保留原有结束规则。梳毛在后续调度使用新值，关闭被子功能会按原流程返还地毯。取消不保存。"))
                .build());
        help.addEntry(entryBuilder.startTextDescription(class_2561.method_43470(
                        "通用配置在 config/moreanimation-common.toml；本地显示配置在 config/moreanimation-mood-visual-client.toml 和 moreanimation-sleepblanket-client.toml。"
                                + "世界配置在该存档 serverconfig 下。无需重启；默认值按钮仅修改当前界面，保存后才写入文件。"))
                .build());
        // This extra hint appears only without an opened server, which is exactly when every world
        // section is built read-only.
        if (openedServer == null) {
            help.addEntry(entryBuilder.startTextDescription(class_2561.method_43470(multiplayer
                            ? "世界配置显示服务器同步的值；尚未同步时显示默认值，不能在此修改远程服务器。"
                            : "进入单人世界后可编辑该世界的梳毛、情绪、糊蛋糕与睡眠被子配置。此处暂时只显示默认值。"))
                    .build());
        }

        List<Runnable> commonEdits = new ArrayList<>();
        // A null title makes the common entries fall into categories named by each value's first
        // path segment.
        add(builder, MoreAnimationConfig.class, MoreAnimationConfig.SPEC, null, multiplayer, commonEdits);

        // Each Section pairs the class whose fields are scanned with the spec and the runnable
        // that persists it; some sections persist through their owner's saveFromGui rather than
        // the local save helper.
        List<Section> localSections = List.of(
                new Section(MoodVisualClientConfig.class, MoodVisualClientConfig.SPEC,
                        "本地显示 · 情绪特效", () -> save(MoodVisualClientConfig.SPEC)),
                new Section(BlanketRenderConfig.class, BlanketRenderConfig.SPEC,
                        "本地显示 · 睡眠被子", () -> save(BlanketRenderConfig.SPEC))
        );
        List<Section> worldSections = List.of(
                new Section(AutoGroomConfig.class, AutoGroomConfig.SPEC, "世界规则 · 自动梳毛",
                        AutoGroomConfig::saveFromGui),
                new Section(MoodVisualConfig.class, MoodVisualConfig.SERVER_SPEC, "世界规则 · 情绪反馈",
                        () -> save(MoodVisualConfig.SERVER_SPEC)),
                new Section(FaceCakeConfig.class, FaceCakeConfig.SPEC, "世界规则 · 糊蛋糕",
                        FaceCakeConfig::saveFromGui),
                new Section(SleepBlanketConfig.class, SleepBlanketConfig.SPEC, "世界规则 · 睡眠被子",
                        () -> save(SleepBlanketConfig.SPEC))
        );

        // Insertion order is kept, so sections are committed in the order they are listed.
        Map<Section, List<Runnable>> localEdits = new LinkedHashMap<>();
        Map<Section, List<Runnable>> worldEdits = new LinkedHashMap<>();
        for (Section section : localSections) {
            List<Runnable> edits = new ArrayList<>();
            localEdits.put(section, edits);
            // Local sections become read-only only when their spec is not loaded.
            add(builder, section.owner(), section.spec(), section.title(), !section.spec().isLoaded(), edits);
        }
        for (Section section : worldSections) {
            List<Runnable> edits = new ArrayList<>();
            worldEdits.put(section, edits);
            add(builder, section.owner(), section.spec(), section.title(),
                    openedServer == null || !section.spec().isLoaded(), edits);
        }

        builder.setSavingRunnable(() -> {
            // Common edits are committed before local ones, and nothing is written when no common
            // entry was changed.
            if (!multiplayer && !commonEdits.isEmpty()) {
                commonEdits.forEach(Runnable::run);
                save(MoreAnimationConfig.SPEC);
            }
            apply(localEdits);
            // 世界配置在集成服务器线程上提交，且仅当仍是同一个单人世界时
            if (openedServer != null && minecraft.method_1576() == openedServer) {
                openedServer.execute(() -> {
                    // The check is repeated inside the task because the world can be left between
                    // posting the task and running it.
                    if (minecraft.method_1576() == openedServer) apply(worldEdits);
                });
            }
        });
        return builder.build();
    }

    private static void apply(Map<Section, List<Runnable>> edits) {
        edits.forEach((section, pending) -> {
            // A section with no queued edits writes nothing, and a spec unloaded since the screen
            // was built is skipped along with its queued edits.
            if (!pending.isEmpty() && section.spec().isLoaded()) {
                pending.forEach(Runnable::run);
                section.save().run();
            }
        });
    }

    private record Section(Class<?> owner, ModConfigSpec spec, String title, Runnable save) {}

    /** 写入文件并触发重载回调。 */
    private static void save(ModConfigSpec spec) {
        spec.save();
        spec.afterReload();
    }

    private static void add(ConfigBuilder builder, Class<?> owner, ModConfigSpec spec, String groupTitle,
                            boolean readOnly, List<Runnable> edits) {
        // Only public fields are scanned, and they are read with a null receiver, so each one must
        // be static; fields holding anything other than a config value are skipped.
        for (Field field : owner.getFields()) {
            try {
                if (!(field.get(null) instanceof ModConfigSpec.ConfigValue<?> configValue)) continue;
                List<String> path = configValue.getPath();
                ModConfigSpec.ValueSpec valueSpec = configValue.getSpec();
                // getOrCreateCategory reuses a category for a repeated title, so entries that
                // share a first path segment or a section title end up together.
                ConfigCategory category = builder.getOrCreateCategory(groupTitle == null
                        ? class_2561.method_43471("moreanimation.config.group." + path.getFirst())
                        : class_2561.method_43470(groupTitle));
                String full = String.join(".", path);
                @SuppressWarnings("deprecation")
                String comment = valueSpec.getComment();
                // The label is the comment's first clause, cut at the first Chinese semicolon,
                // newline or full stop, so a comment of the form "A。B" becomes "A"; common
                // grooming entries also get the last path segment appended.
                class_5250 name = class_2561.method_43470((comment == null ? full : comment.split("[；\n。]")[0])
                        + (groupTitle == null && path.getFirst().equals("grooming") ? " · " + path.getLast() : ""));
                class_5250 tooltip = class_2561.method_43470((comment == null ? full : comment)
                        + "\n" + full + (readOnly ? "\n只读：未进入本地世界或由远程服务器控制" : ""));
                var entryBuilder = builder.entryBuilder();
                // When the spec is not loaded, the entry shows the default value instead of the
                // current one.
                Object value = spec.isLoaded() ? configValue.get() : configValue.getDefault();
                AbstractConfigListEntry<?> entry;
                if (configValue instanceof ModConfigSpec.BooleanValue booleanValue) {
                    // Cloth calls the save consumer when the screen is saved; it only queues the
                    // setter, and a read-only entry queues nothing.
                    entry = entryBuilder.startBooleanToggle(name, (Boolean) value)
                            .setDefaultValue(booleanValue.getDefault())
                            .setTooltip(tooltip)
                            .setSaveConsumer(x -> { if (!readOnly) edits.add(() -> booleanValue.set(x)); })
                            .build();
                } else if (configValue instanceof ModConfigSpec.IntValue intValue) {
                    // The error supplier shows the spec's allowed range whenever the spec rejects
                    // the typed number.
                    entry = entryBuilder.startIntField(name, ((Number) value).intValue())
                            .setDefaultValue(intValue.getDefault())
                            .setTooltip(tooltip)
                            .setErrorSupplier(x -> valueSpec.test(x) ? Optional.empty()
                                    : Optional.of(class_2561.method_43469("moreanimation.config.range",
                                    valueSpec.getRange().toString())))
                            .setSaveConsumer(x -> { if (!readOnly) edits.add(() -> intValue.set(x)); })
                            .build();
                } else if (configValue instanceof ModConfigSpec.DoubleValue doubleValue) {
                    entry = entryBuilder.startDoubleField(name, ((Number) value).doubleValue())
                            .setDefaultValue(doubleValue.getDefault())
                            .setTooltip(tooltip)
                            .setErrorSupplier(x -> Double.isFinite(x) && valueSpec.test(x) ? Optional.empty()
                                    : Optional.of(class_2561.method_43469("moreanimation.config.range",
                                    valueSpec.getRange().toString())))
                            .setSaveConsumer(x -> { if (!readOnly) edits.add(() -> doubleValue.set(x)); })
                            .build();
                } else {
                    // Any other ConfigValue type stops the screen from being built, so a new kind
                    // of setting needs its own branch here.
                    throw new IllegalStateException("配置界面尚未覆盖类型：" + field);
                }
                // Read-only entries stay visible but cannot be changed in the screen.
                entry.setEditable(!readOnly);
                category.addEntry(entry);
            } catch (IllegalAccessException exception) {
                throw new IllegalStateException("配置读取失败", exception);
            }
        }
    }
}
