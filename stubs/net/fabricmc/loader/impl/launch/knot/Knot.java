/*
 * Stand-in for Fabric Loader's Knot launcher, small: boots the real Mixin library with the mod's
 * mixin config and plugin, then creates and calls the entrypoints of fabric.mod.json (main,
 * client, modmenu).
 */
package net.fabricmc.loader.impl.launch.knot;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.llamalad7.mixinextras.MixinExtrasBootstrap;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.impl.FabricLoaderImpl;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public final class Knot {
    /** Entrypoints of the stand-in mods this mod depends on; they load first. */
    private static final String HOST_MAIN = "cn.sh1rocu.touhoulittlemaid.TouhouLittleMaidFabric";
    private static final String HOST_CLIENT = "com.github.tartaricacid.touhoulittlemaid.client.TouhouLittleMaidClient";
    private static boolean booting;
    private static boolean started;

    private Knot() {
    }

    /** Passes a class of the project through the Mixin transformer, booting Mixin first. */
    static byte[] transform(String name, byte[] bytes) {
        synchronized (Knot.class) {
            if (!booting) {
                booting = true;
                bootMixin();
            }
        }
        return MixinServiceKnot.transformer == null ? bytes : MixinServiceKnot.transformer.transformClassBytes(name, name, bytes);
    }

    private static JsonObject modJson() {
        try (InputStream in = ClassLoader.getSystemResourceAsStream("fabric.mod.json")) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("fabric.mod.json unreadable", e);
        }
    }

    private static void bootMixin() {
        JsonObject mod = modJson();
        FabricLoaderImpl.INSTANCE.addMod(mod.get("id").getAsString(), mod.get("version").getAsString());
        MixinBootstrap.init();
        for (JsonElement config : mod.getAsJsonArray("mixins")) Mixins.addConfiguration(config.getAsString());
        try {
            Method goTo = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            goTo.setAccessible(true);
            goTo.invoke(null, MixinEnvironment.Phase.INIT);
            goTo.invoke(null, MixinEnvironment.Phase.DEFAULT);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        MixinExtrasBootstrap.init();
    }

    /** Creates and calls the entrypoints once: main, then client, then modmenu. */
    public static synchronized void start() {
        if (started) return;
        started = true;
        JsonObject entrypoints = modJson().getAsJsonObject("entrypoints");
        for (String key : new String[] {"main", "client", "modmenu"}) {
            JsonArray list = new JsonArray();
            if (key.equals("main")) list.add(HOST_MAIN);
            if (key.equals("client")) list.add(HOST_CLIENT);
            if (entrypoints.has(key)) list.addAll(entrypoints.getAsJsonArray(key));
            for (JsonElement element : list) {
                String name = element.getAsString();
                Object instance;
                try {
                    // Only a public no-argument constructor is tried, while Fabric Loader's
                    // default adapter also accepts Class::member references, which fail to load
                    // here.
                    instance = Class.forName(name, true, ClassLoader.getSystemClassLoader()).getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException | LinkageError e) {
                    // An entrypoint that cannot be created stops the start.
                    throw new IllegalStateException("entrypoint " + key + " " + name + " could not be loaded", e);
                }
                FabricLoaderImpl.INSTANCE.addEntrypoint(key, instance);
                switch (key) {
                    // Each entrypoint runs as soon as it is created, and an exception stops all
                    // the rest at once, while Fabric Loader runs every entrypoint and throws the
                    // gathered failures afterwards.
                    case "main" -> ((ModInitializer) instance).onInitialize();
                    case "client" -> ((ClientModInitializer) instance).onInitializeClient();
                    default -> {
                        // ModMenu asks each entrypoint for its config screen factory at start.
                        try {
                            instance.getClass().getMethod("getModConfigScreenFactory").invoke(instance);
                        } catch (ReflectiveOperationException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                }
                System.out.println("[knot] entrypoint " + key + " " + name + " ran");
            }
        }
    }
}
