/* Stand-in for Minecraft's MinecraftServer, run as an integrated server: worlds by key, players, a task queue, the tick, lifecycle events, commands. */
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.Executor;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerWorldEvents;
import net.fabricmc.fabric.impl.networking.Connection;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.minecraft.class_5218;
import net.minecraft.class_5321;
import net.minecraft.class_5455;
import net.minecraft.class_7924;
import net.minecraft.class_8111;

public class MinecraftServer implements Executor {
    /** Host: the dimensions the server creates. */
    public static final class_5321<class_1937> OVERWORLD = class_5321.method_29179(class_7924.field_41223, class_2960.method_60655("minecraft", "overworld"));
    public static final class_5321<class_1937> NETHER = class_5321.method_29179(class_7924.field_41223, class_2960.method_60655("minecraft", "the_nether"));

    private final Path worldDir;
    private final class_5455 registries = new class_5455(class_8111.registry());
    private final Map<class_5321<class_1937>, class_3218> worlds = new LinkedHashMap<>();
    private final class_3324 playerManager = new class_3324();
    private final class_2170 commandManager = new class_2170();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final List<Connection> connections = new ArrayList<>();

    /** Host: a server for the world saved in the folder. */
    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
    }

    // Lifecycle (host)

    /** Commands are registered, SERVER_STARTING, worlds created and loaded, SERVER_STARTED. */
    public void start() {
        CommandRegistrationCallback.EVENT.invoker().register(this.commandManager.method_9235(), new net.minecraft.class_7157() {
        }, class_2170.class_5364.field_25421);
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(this);
        // Only the overworld and the nether are created in this stub; Minecraft also creates the
        // end.
        for (class_5321<class_1937> key : List.of(OVERWORLD, NETHER)) {
            class_3218 world = new class_3218(this, key);
            this.worlds.put(key, world);
            ServerWorldEvents.LOAD.invoker().onWorldLoad(this, world);
        }
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
        // Work queued while starting is done before the first tick.
        this.runTasks();
    }

    /** SERVER_STOPPING, players disconnected, worlds unloaded, SERVER_STOPPED. */
    public void stop() {
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        for (Connection c : List.copyOf(this.connections)) c.disconnect(net.minecraft.class_2561.method_43471("multiplayer.disconnect.server_shutdown"));
        // Worlds are unloaded here without being saved; Minecraft saves them while shutting down.
        for (class_3218 world : this.worlds.values()) ServerWorldEvents.UNLOAD.invoker().onWorldUnload(this, world);
        this.worlds.clear();
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this);
    }

    /** One server tick: queued tasks, inbound packets, then each world (START/END_WORLD_TICK) and END_SERVER_TICK. */
    public void tick() {
        this.runTasks();
        for (Connection c : List.copyOf(this.connections)) c.handleServerInbound();
        ServerTickEvents.START_SERVER_TICK.invoker().onStartTick(this);
        for (class_3218 world : List.copyOf(this.worlds.values())) {
            ServerTickEvents.START_WORLD_TICK.invoker().onStartTick(world);
            world.tick();
            ServerTickEvents.END_WORLD_TICK.invoker().onEndTick(world);
        }
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    @Override
    public void execute(Runnable task) {
        this.tasks.add(task);
    }

    /** Runs the tasks queued before this call. */
    public void runTasks() {
        for (int n = this.tasks.size(); n > 0; n--) this.tasks.poll().run();
    }

    // Worlds

    public class_3218 method_3847(class_5321<class_1937> key) {
        return this.worlds.get(key);
    }

    public class_3218 method_30002() {
        return this.worlds.get(OVERWORLD);
    }

    public Iterable<class_3218> method_3738() {
        return List.copyOf(this.worlds.values());
    }

    public class_5455 method_30611() {
        return this.registries;
    }

    public Path method_27050(class_5218 path) {
        return this.worldDir.resolve(path.method_27423());
    }

    // Players and connections

    public class_3324 method_3760() {
        return this.playerManager;
    }

    /** Host: a client connects; the configuration phase starts at once. */
    public Connection connect(String name, Connection.ClientEnd client) {
        Connection connection = new Connection(this, client, name);
        this.connections.add(connection);
        connection.startConfiguration();
        return connection;
    }

    public List<Connection> connections() {
        return this.connections;
    }

    /** Host: the player for a name (offline UUID), placed at the overworld spawn. */
    public class_3222 createPlayer(String name) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        class_3222 player = new class_3222(this, this.method_30002(), name);
        player.method_5826(uuid);
        player.method_5808(0.5, 0.0, 0.5, 0.0F, 0.0F);
        return player;
    }

    /** Host: the player enters the player list and its world. */
    public void addPlayer(class_3222 player) {
        this.playerManager.add(player);
        player.method_51469().method_8649(player);
    }

    /** Host: the player leaves its world and the player list. */
    public void removePlayer(class_3222 player) {
        if (player == null) return;
        player.method_51469().removeEntity(player);
        player.method_5650(net.minecraft.class_1297.class_5529.field_27001);
        this.playerManager.remove(player);
    }

    // Commands

    /** Host: runs a command line as the player, with the player's operator level. */
    public void runCommand(class_3222 player, String command) {
        this.commandManager.method_44252(new class_2168(player.method_5477().getString(), this.playerManager.permissionLevel(player)), command);
    }
}
