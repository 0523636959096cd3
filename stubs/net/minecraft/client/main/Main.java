/*
 * Stand-in for Minecraft's client main class: starts the client after the loader ran the
 * entrypoints, then plays a script of player and world actions, one per line (README.md, "Script"),
 * through an integrated server and the client in one JVM, like single player. Each action is a
 * case of run(); the stand-ins log what the mod did (Trace), printed as it happens.
 */
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Stream;

import com.github.tartaricacid.touhoulittlemaid.block.BlockMaidBed;
import com.github.tartaricacid.touhoulittlemaid.entity.item.EntityChair;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.init.InitBlocks;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.terraformersmc.modmenu.api.ModMenuApi;

import io.netty.buffer.Unpooled;

import me.shedaniel.clothconfig2.gui.ClothConfigScreen;
import me.shedaniel.clothconfig2.gui.entries.TooltipListEntry;

import net.fabricmc.fabric.impl.client.networking.ClientNetworkingImpl;
import net.fabricmc.fabric.impl.networking.Connection;
import net.fabricmc.fabric.impl.networking.PayloadTypeRegistryImpl;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.impl.launch.knot.Knot;
import net.minecraft.*;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;
import org.spongepowered.asm.mixin.transformer.ClassInfo;

public final class Main {
    /**
     * The game's main builds the client from its parsed run arguments; here only the game folder
     * is passed.
     */
    private final class_310 client = new class_310(FabricLoader.getInstance().getGameDir().toFile());
    private Path world;
    /** The entities the script named, players included. */
    private final Map<String, class_1297> named = new LinkedHashMap<>();
    private final Set<Path> files = new HashSet<>();
    private class_1132 server;
    private boolean mixinsLogged;

    /**
     * Unlike the game's main, which parses launch options and runs the client until its window
     * closes, this one takes at most one argument, a script file, with - or no argument meaning
     * standard input.
     */
    public static void main(String[] args) throws IOException {
        Trace.lines().forEach(System.out::println);
        Trace.print = true;
        InputStream in = args.length == 0 || args[0].equals("-") ? System.in : Files.newInputStream(Path.of(args[0]));
        play(new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)));
    }

    /** Plays the script in a fresh world, as the example does; returns the lines it logged. */
    public static List<String> play(String script) {
        int from = Trace.lines().size();
        try {
            play(new BufferedReader(new StringReader(script)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        List<String> lines = Trace.lines();
        return lines.subList(from, lines.size());
    }

    private static void play(BufferedReader script) throws IOException {
        Knot.start();
        class_5819.Java.SEEDS.setSeed(0);
        Main game = new Main();
        for (String line; (line = script.readLine()) != null; ) {
            line = line.strip();
            if (line.isEmpty()) continue;
            if (Trace.print) System.out.println("> " + line);
            if (line.startsWith("#")) continue;
            try {
                game.run(line.split("\\s+"), line);
            } catch (RuntimeException e) {
                if (!Trace.print) throw e;
                System.out.println("! " + e);
            }
            game.logNewFiles(true);
        }
        // The game stops its integrated server when the client quits; here that happens once the
        // script's last line has run.
        if (game.server != null) game.server.stop();
    }

    private Main() {
        // The game's bootstrap: the vanilla content registers itself when its class loads.
        List.of(class_1802.field_8162, class_2246.field_10124, class_1294.POISON);
        for (class_1761 tab : class_7923.field_44687) {
            Trace.log("tab", class_7923.field_44687.method_10221(tab) + " " + tab.displayStacks().stream().map(s -> class_7923.field_41178.method_10221(s.method_7909())).toList());
        }
        world = saves().resolve("world");
        for (int n = 2; Files.exists(world); n++) world = saves().resolve("world-" + n);
        logNewFiles(false);
    }

    /** One action: the words of the line (options are key=value words after the others), and the line. */
    private void run(String[] w, String line) {
        switch (w[0]) {
            case "world" -> world = saves().resolve(w[1]);
            case "player" -> join(w[1], opt(w, "protocol", null));
            case "op" -> server.method_3760().setOperator(entity(w[1]).method_5667(), Integer.parseInt(w[2]));
            case "maid" -> spawn(w, EntityMaid.TYPE, maid -> {
                String owner = opt(w, "owner", server.method_3760().method_14571().getFirst().method_5477().getString());
                if (!owner.equals("none")) maid.method_6174(entity(owner).method_5667());
                maid.setModelId(opt(w, "model", maid.getModelId()));
            });
            case "chair" -> spawn(w, EntityChair.TYPE, chair -> chair.setModelId(opt(w, "model", chair.getModelId())));
            case "mob" -> spawn(w, class_7923.field_41177.method_10223(class_2960.method_60654(w[2])), mob -> {
            });
            case "bed" -> {
                class_2338 head = pos(w[1]);
                class_2350 facing = class_2350.values()[List.of("down", "up", "north", "south", "west", "east").indexOf(opt(w, "facing", "south"))];
                class_2680 bed = InitBlocks.MAID_BED.method_9564().method_11657(class_2383.field_11177, facing);
                server.method_30002().method_8501(head.method_10093(facing.method_10153()), bed.method_11657(BlockMaidBed.PART, class_2742.field_12557));
                server.method_30002().method_8501(head, bed.method_11657(BlockMaidBed.PART, class_2742.field_12560));
            }
            case "give" -> {
                class_1799 stack = stack(w);
                if (entity(w[1]) instanceof EntityMaid maid) {
                    for (int slot = 0; slot < maid.getAvailableBackpackInv().getSlots(); slot++) stack = maid.getAvailableBackpackInv().insertItem(slot, stack, false);
                } else {
                    ((class_1657) entity(w[1])).method_31548().method_7394(stack);
                }
            }
            case "hold" -> {
                class_1799 stack = stack(w);
                living(w[1]).method_6122(class_1268.field_5808, stack);
                // This client's player switches items on the client at once, as in the game.
                if (client.field_1724 != null && client.field_1724.method_5628() == entity(w[1]).method_5628()) client.field_1724.method_6122(class_1268.field_5808, stack.method_7972());
            }
            case "use" -> {
                class_3222 player = (class_3222) entity(w[1]);
                if (w.length < 3) player.useItem(class_1268.field_5808);
                else if (named.containsKey(w[2])) {
                    // On this client's player the click runs on the client's copy first, as in the game.
                    if (client.field_1724 != null && client.field_1724.method_5628() == player.method_5628()) client.field_1724.useOnEntity(client.field_1687.method_8469(entity(w[2]).method_5628()), class_1268.field_5808);
                    player.useOnEntity(entity(w[2]), class_1268.field_5808);
                }
                else player.useOnBlock(class_1268.field_5808, new class_3965(class_243.method_24953(pos(w[2])), class_2350.field_11036, pos(w[2]), false));
            }
            case "eat" -> {
                class_3222 player = (class_3222) entity(w[1]);
                player.useItem(class_1268.field_5808);
                for (int i = 0; i < 200 && player.method_6115(); i++) tick();
            }
            case "attack" -> ((class_1657) entity(w[1])).method_7324(entity(w[2]));
            case "damage" -> {
                class_1309 target = living(w[1]);
                class_5321<class_8110> type = class_5321.method_29179(class_7924.field_42534, class_2960.method_60654(opt(w, "type", "generic")));
                String by = opt(w, "by", null);
                target.method_5643(class_1282.of(target.method_37908(), type, by == null ? null : entity(by)), Float.parseFloat(w[2]));
            }
            case "effect" -> living(w[1]).method_6092(new class_1293(class_7923.field_41174.method_40290(class_5321.method_29179(class_7924.field_41208, class_2960.method_60654(w[2]))),
                    Integer.parseInt(opt(w, "ticks", "600")), Integer.parseInt(opt(w, "amplifier", "0"))));
            case "ride" -> entity(w[1]).method_5804(entity(w[2]));
            case "dismount" -> entity(w[1]).method_5848();
            case "sleep" -> living(w[1]).sleep(pos(w[2]));
            case "wake" -> living(w[1]).method_18400();
            case "tp" -> {
                class_1297 e = entity(w[1]);
                class_243 at = vec(w[2]);
                e.method_5808(at.field_1352, at.field_1351, at.field_1350, Float.parseFloat(opt(w, "yaw", "" + e.method_36454())), Float.parseFloat(opt(w, "pitch", "" + e.method_36455())));
            }
            case "look" -> {
                class_1297 e = entity(w[1]);
                class_243 d = entity(w[2]).method_33571().method_1020(e.method_33571());
                e.method_36456((float) Math.toDegrees(Math.atan2(-d.field_1352, d.field_1350)));
                e.method_36457((float) Math.toDegrees(Math.atan2(-d.field_1351, Math.hypot(d.field_1352, d.field_1350))));
                e.method_5847(e.method_36454());
            }
            case "weather" -> server.method_3738().forEach(level -> level.setWeather(!w[1].equals("clear"), w[1].equals("thunder")));
            case "time" -> server.method_3738().forEach(level -> level.method_29199(Long.parseLong(w[1])));
            case "biome" -> server.method_3738().forEach(level -> level.setBiome(new class_1959(Float.parseFloat(w[1]))));
            case "tick" -> {
                // Ticks run only when the script asks, not at the game's fixed twenty per second.
                for (int i = w.length > 1 ? Integer.parseInt(w[1]) : 1; i > 0; i--) tick();
            }
            case "render" -> {
                // Each render draws a single frame at a fixed partial tick of 1, not the game's
                // continuous frame loop timed by the clock.
                for (int i = w.length > 1 ? Integer.parseInt(w[1]) : 1; i > 0; i--) client.render(1.0F);
            }
            case "key" -> key(w[1], w.length > 2 ? w[2] : "tap");
            case "mouse" -> {
                long window = client.method_22683().method_4490();
                if (w[1].equals("move")) client.field_1729.method_1600(window, Double.parseDouble(w[2]), Double.parseDouble(w[3]));
                else client.field_1729.method_1601(window, w.length > 2 ? Integer.parseInt(w[2]) : 0, w[1].equals("down") ? GLFW.GLFW_PRESS : GLFW.GLFW_RELEASE, 0);
            }
            case "command" -> server.runCommand((class_3222) entity(w[1]), line.split("\\s+", 3)[2]);
            case "edit" -> {
                // A world file edited by hand (edit serverconfig/<file> <key> = <value>): the key's line gets the value.
                Path file = world.resolve(w[1]);
                String[] kv = line.split("\\s+", 3)[2].split("\\s*=\\s*", 2);
                try {
                    Files.write(file, Files.readAllLines(file).stream().map(l -> l.strip().startsWith(kv[0] + " =") ? l.substring(0, l.indexOf('=') + 1) + " " + kv[1] : l).toList());
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
            case "advancement" -> ((class_3222) entity(w[1])).method_14236().method_12878(new class_8779(class_2960.method_60654(w[2]), new class_161(Set.of("done"))), "done");
            case "config" -> {
                switch (w[1]) {
                    case "open" -> client.method_1507(FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class).getFirst().getModConfigScreenFactory().create(client.field_1755));
                    case "set" -> {
                        String[] entry = line.split("\\s+", 3)[2].split("\\s*=\\s*", 2);
                        ((TooltipListEntry<?>) ((ClothConfigScreen) client.field_1755).entry(entry[0])).setText(entry[1]);
                    }
                    case "save" -> ((ClothConfigScreen) client.field_1755).saveAll();
                    case "cancel" -> client.field_1755.method_25419();
                    default -> throw new IllegalArgumentException("config open|set <name> = <value>|save|cancel");
                }
            }
            case "api" -> {
                // Another mod asks MoreAnimationInteractionApi about the entity (api <entity> <body action> <expression>), on the server and on this client.
                for (class_1297 e : List.of(entity(w[1]), client.field_1687.method_8469(entity(w[1]).method_5628()))) {
                    Trace.log("api", w[1] + (e.method_37908().method_8608() ? " client" : " server") + " exclusive=" + com.github.QuadaNo.moreanimation.api.MoreAnimationInteractionApi.isExclusive(e)
                            + " type=" + com.github.QuadaNo.moreanimation.api.MoreAnimationInteractionApi.getInteractionType(e)
                            + " bones=" + new java.util.TreeSet<>(com.github.QuadaNo.moreanimation.api.MoreAnimationInteractionApi.getOwnedBoneGroups(e))
                            + " body:" + w[2] + "=" + com.github.QuadaNo.moreanimation.api.MoreAnimationInteractionApi.canStartBodyAction(e, w[2])
                            + " expression:" + w[3] + "=" + com.github.QuadaNo.moreanimation.api.MoreAnimationInteractionApi.canShowExpression(e, w[3]));
                }
            }
            case "nbt" -> Trace.log("nbt", w[1] + " " + entity(w[1]).method_5647(new class_2487()));
            case "head" -> {
                class_1309 copy = (class_1309) client.field_1687.method_8469(entity(w[1]).method_5628());
                Trace.log("head", w[1] + " yaw " + Math.round(copy.field_6241) + " pitch " + Math.round(copy.method_36455()));
            }
            case "reload" -> reload();
            default -> throw new IllegalArgumentException("unknown action " + w[0]);
        }
    }

    /** One game tick: the server, the other players' clients, then this client. */
    private void tick() {
        if (server != null) {
            server.tick();
            for (Connection c : List.copyOf(server.connections())) if (c.client() instanceof Remote) c.handleClientInbound();
        }
        client.tick();
    }

    /** The first player opens the world on this client; later ones join from their own client. */
    private void join(String name, String protocol) {
        Connection connection;
        if (server == null) {
            server = client.startIntegratedServer(world, name);
            logNewFiles(true);
            connection = server.connections().getLast();
        } else {
            connection = server.connect(name, new Remote(protocol));
        }
        for (int i = 0; i < 20 && connection.isOpen() && connection.player() == null; i++) tick();
        if (connection.player() != null) named.put(name, connection.player());
        Trace.log("join", name + (connection.player() != null ? " joined " : " did not join ") + world.getFileName());
        if (connection.player() != null && !mixinsLogged) {
            mixinsLogged = true;
            logMixins();
        }
    }

    /** Which of the mods' mixins were applied so far, and to which classes (once the world runs). */
    private static void logMixins() {
        for (JsonElement file : json("fabric.mod.json").getAsJsonArray("mixins")) {
            JsonObject config = json(file.getAsString());
            for (String side : List.of("mixins", "client")) {
                for (JsonElement mixin : config.getAsJsonArray(side)) {
                    // Mixin records each application on the class info of the mixin itself.
                    ClassInfo info = ClassInfo.fromCache(config.get("package").getAsString().replace('.', '/') + "/" + mixin.getAsString());
                    Set<IMixinInfo> applied = info == null ? Set.of() : info.getAppliedMixins();
                    Trace.log("mixin", mixin.getAsString() + (applied.isEmpty() ? " not applied" : " applied to " + String.join(", ", applied.iterator().next().getTargetClasses()).replace('/', '.')));
                }
            }
        }
    }

    private static JsonObject json(String resource) {
        return JsonParser.parseReader(new InputStreamReader(ClassLoader.getSystemResourceAsStream(resource), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** Logs the files created in the run folder since the last call (those of the world as <world>/...). */
    private void logNewFiles(boolean log) {
        Path game = FabricLoader.getInstance().getGameDir();
        try (Stream<Path> walk = Files.walk(game)) {
            for (Path file : walk.filter(Files::isRegularFile).sorted().toList()) {
                if (files.add(file) && log) Trace.log("file", "new " + (file.startsWith(world) ? "<world>/" + world.relativize(file) : game.relativize(file)));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private <T extends class_1297> void spawn(String[] w, class_1299<T> type, Consumer<T> setup) {
        if (type == null) throw new IllegalArgumentException("no entity type " + w[2]);
        class_3218 level = server.method_30002();
        T entity = type.method_5883(level);
        String at = opt(w, "at", null);
        class_243 pos = at != null ? vec(at) : server.method_3760().method_14571().getFirst().method_19538().method_1031(0.0, 0.0, 2.0);
        entity.method_5808(pos.field_1352, pos.field_1351, pos.field_1350, 180.0F, 0.0F);
        // As the game's spawn does, head and body face the same way as the entity.
        entity.method_5847(180.0F);
        entity.method_5636(180.0F);
        setup.accept(entity);
        level.method_8649(entity);
        named.put(w[1], entity);
        Trace.log("spawn", w[1] + " " + type + " " + entity + " at " + pos);
    }

    /** Saves every entity to NBT, stops the server, starts it again on the same world, the players rejoin, the blocks, time and weather and the entities are loaded back. */
    private void reload() {
        Map<String, class_2487> players = new LinkedHashMap<>();
        Map<class_5321<class_1937>, List<class_2487>> saved = new LinkedHashMap<>();
        for (class_3218 level : server.method_3738()) {
            for (class_1297 e : level.entities()) {
                class_2487 tag = e.method_5647(new class_2487());
                Trace.log("nbt", "saved " + name(e) + " " + tag);
                class_2960 id = class_7923.field_41177.method_10221(e.method_5864());
                if (e instanceof class_3222 player) {
                    players.put(player.method_5477().getString(), tag);
                } else if (id != null) {
                    tag.method_10582("id", id.toString());
                    saved.computeIfAbsent(level.method_27983(), k -> new ArrayList<>()).add(tag);
                }
            }
        }
        List<Connection> connections = List.copyOf(server.connections());
        List<class_3218> levels = new ArrayList<>();
        server.method_3738().forEach(levels::add);
        server.stop();
        server = null;
        for (Connection c : connections) {
            join(c.name(), c.client() instanceof Remote remote ? remote.protocol() : null);
            if (named.get(c.name()) instanceof class_3222 player) player.method_5651(players.get(c.name()));
        }
        for (class_3218 old : levels) server.method_3847(old.method_27983()).loadSaved(old);
        saved.forEach((key, tags) -> {
            class_3218 level = server.method_3847(key);
            for (class_2487 tag : tags) {
                class_1297 e = class_7923.field_41177.method_10223(class_2960.method_60654(tag.method_10558("id"))).method_5883(level);
                e.method_5651(tag);
                level.method_8649(e);
                named.replaceAll((name, old) -> old.method_5667().equals(e.method_5667()) ? e : old);
                Trace.log("nbt", "loaded " + name(e) + " " + e.method_5647(new class_2487()));
            }
        });
    }

    /** A key mapping by name (key.moreanimation.grooming) or a key: a letter or digit, F1..F12, ESCAPE. */
    private void key(String name, String action) {
        class_304 mapping = class_304.byName(name);
        int key = mapping != null ? mapping.boundKey().method_1444() : name.equals("ESCAPE") ? GLFW.GLFW_KEY_ESCAPE
                : name.matches("F\\d+") ? GLFW.GLFW_KEY_F1 + Integer.parseInt(name.substring(1)) - 1 : name.length() == 1 ? Character.toUpperCase(name.charAt(0)) : -1;
        if (key < 0) throw new IllegalArgumentException("no key mapping or key " + name);
        long window = client.method_22683().method_4490();
        if (!action.equals("release")) client.field_1774.method_1466(window, key, 0, GLFW.GLFW_PRESS, 0);
        if (!action.equals("press")) client.field_1774.method_1466(window, key, 0, GLFW.GLFW_RELEASE, 0);
    }

    private static Path saves() {
        return FabricLoader.getInstance().getGameDir().resolve("saves");
    }

    private String name(class_1297 entity) {
        return named.entrySet().stream().filter(e -> e.getValue() == entity).map(Map.Entry::getKey).findFirst().orElse(entity.toString());
    }

    private class_1297 entity(String name) {
        class_1297 entity = named.get(name);
        if (entity == null) throw new IllegalArgumentException("nothing named " + name);
        return entity;
    }

    private class_1309 living(String name) {
        return (class_1309) entity(name);
    }

    /** The item stack of words 2 and 3 (item id, count). */
    private static class_1799 stack(String[] w) {
        class_1792 item = class_7923.field_41178.method_10223(class_2960.method_60654(w[2]));
        if (item == null) throw new IllegalArgumentException("no item " + w[2]);
        return new class_1799(item, w.length > 3 && !w[3].contains("=") ? Integer.parseInt(w[3]) : 1);
    }

    private static String opt(String[] w, String key, String otherwise) {
        for (String word : w) if (word.startsWith(key + "=")) return word.substring(key.length() + 1);
        return otherwise;
    }

    private static class_243 vec(String xyz) {
        String[] p = xyz.split(",");
        return new class_243(Double.parseDouble(p[0]), Double.parseDouble(p[1]), Double.parseDouble(p[2]));
    }

    private static class_2338 pos(String xyz) {
        return class_2338.method_49638(vec(xyz));
    }

    /**
     * A player's client in another game with this mod, on its own connection: it announces the same
     * channels as this client and answers the version query with its version (the payload is one string).
     * protocol=none: a client without the mod, which announces no channel.
     */
    private record Remote(String protocol) implements Connection.ClientEnd {
        @Override
        public boolean canReceive(Connection.Phase phase, class_2960 id) {
            return !"none".equals(protocol) && (phase == Connection.Phase.PLAY ? ClientNetworkingImpl.PLAY_RECEIVERS : ClientNetworkingImpl.CONFIGURATION_RECEIVERS).containsKey(id);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void receive(Connection connection, Connection.Phase phase, class_8710 payload) {
            if (phase != Connection.Phase.CONFIGURATION) return;
            class_8710 reply = payload;
            if (protocol != null) {
                var codec = (class_9139<class_2540, class_8710>) PayloadTypeRegistryImpl.CONFIGURATION_C2S.codec(payload.method_56479().comp_2242());
                reply = codec.decode(new class_2540(Unpooled.buffer()).method_10788(protocol, 32));
            }
            connection.sendToServer(reply);
        }

        @Override
        public void onConfigurationFinished(Connection connection) {
        }

        @Override
        public void onPlay(Connection connection) {
        }

        @Override
        public void onDisconnect(Connection connection, class_2561 reason) {
        }
    }
}
