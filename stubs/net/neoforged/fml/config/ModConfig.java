/* Stand-in for NeoForge's ModConfig: a spec with its type and file name, loaded from and saved to a TOML file. */
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.io.ParsingMode;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;

import net.minecraft.client.main.Trace;
import net.neoforged.neoforge.common.ModConfigSpec;

public final class ModConfig {
    private final Type type;
    private final ModConfigSpec spec;
    private final String modId;
    private final String fileName;
    private LoadedConfig loadedConfig;

    public ModConfig(Type type, ModConfigSpec spec, String modId, String fileName) {
        this.type = type;
        this.spec = spec;
        this.modId = modId;
        this.fileName = fileName;
    }

    public Type getType() {
        return this.type;
    }

    public ModConfigSpec getSpec() {
        return this.spec;
    }

    public String getModId() {
        return this.modId;
    }

    public LoadedConfig getLoadedConfig() {
        return this.loadedConfig;
    }

    public Path getFullPath() {
        return this.loadedConfig.path();
    }

    /** Host: reads the file from the folder, corrects it against the spec (writing it when missing or fixed) and hands it to the spec. */
    public void load(Path folder) {
        Path path = folder.resolve(this.fileName);
        CommentedConfig data = TomlFormat.newConfig(LinkedHashMap::new);
        boolean exists = Files.isRegularFile(path);
        if (exists) {
            try (Reader reader = Files.newBufferedReader(path)) {
                new TomlParser().parse(reader, data, ParsingMode.REPLACE);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            Trace.log("config", "loaded " + name(path));
        }
        this.loadedConfig = new LoadedConfig(data, path, this);
        if (this.spec.correct(data) > 0 || !exists) this.loadedConfig.save();
        this.spec.acceptConfig(this.loadedConfig);
    }

    /** Host: the spec has no values until the next load. */
    public void unload() {
        this.spec.acceptConfig(null);
        this.loadedConfig = null;
    }

    private static String name(Path path) {
        return path.getParent().getFileName() + "/" + path.getFileName();
    }

    public enum Type {
        COMMON, CLIENT, SERVER
    }

    public record LoadedConfig(CommentedConfig config, Path path, ModConfig modConfig) {
        public void save() {
            try {
                Files.createDirectories(this.path.getParent());
                try (Writer writer = Files.newBufferedWriter(this.path)) {
                    new TomlWriter().write(this.config, writer);
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            Trace.log("config", "wrote " + name(this.path));
        }
    }
}
