/*
 * Tests how AutoGroomConfig takes values from an older common config file, and how its per-world
 * server file is written, kept and repaired. The legacy tests load a separate copy of the class
 * with fabric.gameDir pointed at a temporary directory and read the declared defaults by
 * reflection. The world tests start a MinecraftServer on a temporary world and read the live
 * values through the static fields.
 */
package com.github.QuadaNo.moreanimation.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.impl.launch.knot.Knot;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.junit.jupiter.api.Test;

class AutoGroomConfigTest {
    @Test
    void legacyValuesAreClampedIntoRange() throws Exception {
        // 90 minutes and -5 percent are out of range, so they are expected to become the defaults
        // 60 and 0.
        Class<?> config = initializedWithLegacyFile("""
                [grooming]
                enableAutoGroomRequest = false
                autoGroomRequestCheckIntervalMinutes = 90
                autoGroomRequestChancePercent = -5
                """);
        // The fields are read by reflection because the freshly loaded class is a different Class
        // object from the AutoGroomConfig this test links against.
        assertEquals(false, ((ModConfigSpec.BooleanValue) config.getField("ENABLED").get(null)).getDefault());
        assertEquals(60, ((ModConfigSpec.IntValue) config.getField("INTERVAL").get(null)).getDefault());
        assertEquals(0, ((ModConfigSpec.IntValue) config.getField("CHANCE").get(null)).getDefault());
        // A malformed file carries nothing over, and the class still initializes.
        config = initializedWithLegacyFile("[grooming\nenableAutoGroomRequest = false\n");
        // With nothing taken from the file, the defaults are true and an interval of 1.
        assertEquals(true, ((ModConfigSpec.BooleanValue) config.getField("ENABLED").get(null)).getDefault());
        assertEquals(1, ((ModConfigSpec.IntValue) config.getField("INTERVAL").get(null)).getDefault());
    }

    private static Class<?> initializedWithLegacyFile(String toml) throws Exception {
        // Each call gets its own game directory, with config/moreanimation-common.toml holding the
        // given text.
        Path game = Files.createTempDirectory("legacy");
        Files.createDirectories(game.resolve("config"));
        Files.writeString(game.resolve("config/moreanimation-common.toml"), toml);
        String name = AutoGroomConfig.class.getName();
        // The legacy file is read once, when the class initializes: a fresh copy of the class reads it here.
        ClassLoader fresh = new ClassLoader(AutoGroomConfigTest.class.getClassLoader()) {
            @Override
            protected Class<?> loadClass(String n, boolean resolve) throws ClassNotFoundException {
                // Every class except AutoGroomConfig goes to the parent, so the copy shares
                // ModConfigSpec and everything else with the test.
                if (!n.equals(name)) return super.loadClass(n, resolve);
                // Under the loading lock, a class this loader has already defined is returned as
                // it is rather than defined twice.
                synchronized (getClassLoadingLock(n)) {
                    Class<?> c = findLoadedClass(n);
                    if (c != null) return c;
                    // The copy is defined from the same class file the parent sees, so it has the
                    // same code but its own static state.
                    try (InputStream in = getParent().getResourceAsStream(n.replace('.', '/') + ".class")) {
                        byte[] bytes = in.readAllBytes();
                        return defineClass(n, bytes, 0, bytes.length);
                    } catch (IOException e) {
                        throw new ClassNotFoundException(n, e);
                    }
                }
            }
        };
        String gameDir = System.getProperty("fabric.gameDir");
        // The property points at the temporary directory only while Class.forName runs the static
        // initializer; finally puts the previous value back even if initialization throws.
        System.setProperty("fabric.gameDir", game.toString());
        try {
            return Class.forName(name, true, fresh);
        } finally {
            System.setProperty("fabric.gameDir", gameDir);
        }
    }

    @Test
    void worldFileIsWrittenOnceAndNeverOverwritten() throws Exception {
        Knot.start();
        Path world = Files.createTempDirectory("world");
        Path file = world.resolve("serverconfig/moreanimation-grooming-server.toml");
        MinecraftServer server = new MinecraftServer(world);
        server.start();
        // A new world has no server file yet, so the first start writes one and loads an interval
        // of 1.
        assertEquals(1, AutoGroomConfig.INTERVAL.get(), "written with the defaults");
        server.stop();

        // The chance is changed from 50 to 7 by text replacement, so this relies on the file
        // written with the default reading exactly "autoGroomRequestChancePercent = 50".
        String edited = Files.readString(file).replace("autoGroomRequestChancePercent = 50", "autoGroomRequestChancePercent = 7");
        Files.writeString(file, edited);
        server = new MinecraftServer(world);
        server.start();
        // The second start must leave the edited text unchanged and still load 7 from it.
        assertEquals(edited, Files.readString(file));
        assertEquals(7, AutoGroomConfig.CHANCE.get());
        server.stop();
    }

    @Test
    void brokenFileIsCorrectedOnReload() throws Exception {
        Knot.start();
        Path world = Files.createTempDirectory("world");
        Path file = world.resolve("serverconfig/moreanimation-grooming-server.toml");
        MinecraftServer server = new MinecraftServer(world);
        server.start();
        server.runTasks();
        // A player made operator at level 2, so that the reload command below is allowed.
        class_3222 op = server.createPlayer("Op");
        server.method_3760().setOperator(op.method_5667(), 2);

        // The file is broken in two ways: a string where a boolean belongs, and an interval of
        // 500.
        Files.writeString(file, """
                [grooming]
                enableAutoGroomRequest = "yes"
                autoGroomRequestCheckIntervalMinutes = 500
                autoGroomRequestChancePercent = 30
                """);
        server.runCommand(op, "/moreanimation reloadconfig");
        // runTasks lets the work queued by the command run before the values are read.
        server.runTasks();
        assertEquals(true, AutoGroomConfig.ENABLED.get());
        assertEquals(60, AutoGroomConfig.INTERVAL.get());
        // The bad boolean falls back to true and 500 is clamped to 60, while the valid chance of
        // 30 is kept; the revision is copied from the snapshot itself because its number is not
        // fixed.
        assertEquals(new AutoGroomConfig.Snapshot(AutoGroomConfig.snapshot().revision(), true, 60, 30), AutoGroomConfig.snapshot());
        server.stop();
    }
}
