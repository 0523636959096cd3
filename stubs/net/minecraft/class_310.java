/*
 * Stand-in for Minecraft's class_310 (MinecraftClient): the client. Host use: create it after the
 * entrypoints ran (it reloads resources and creates the entity renderers), join the integrated
 * server with startIntegratedServer, then per game tick call tick() after the server's tick, and
 * render(partialTick) for a frame. Keys and mouse go through field_1774 / field_1729.
 */
package net.minecraft;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.Function;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.impl.client.networking.ClientNetworkingImpl;
import net.fabricmc.fabric.impl.networking.Connection;
import net.minecraft.client.main.Trace;

public class class_310 implements Executor {
    private static class_310 instance;

    public final File field_1697;
    public final class_315 field_1690 = new class_315();
    public final class_327 field_1772 = new class_327();
    public final class_757 field_1773 = new class_757();
    public final class_761 field_1769 = new class_761();
    public final class_702 field_1713 = new class_702();
    public final class_309 field_1774;
    public final class_312 field_1729;
    public class_638 field_1687;
    public class_746 field_1724;
    public class_437 field_1755;
    public class_239 field_1765;
    private final class_1041 window = new class_1041();
    private final class_4599 renderBuffers = new class_4599();
    private final class_9779.class_9781 timer = new class_9779.class_9781();
    private final class_1059 blockAtlas = new class_1059();
    private final class_776 blockRenderer = new class_776(blockAtlas);
    private final class_898 entityRenderDispatcher = new class_898();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private class_3300 resourceManager = new class_3304();
    private class_1132 integratedServer;
    private Connection connection;
    private class_634 playHandler;

    public class_310(File runDirectory) {
        instance = this;
        this.field_1697 = runDirectory;
        this.field_1774 = new class_309(this);
        this.field_1729 = new class_312(this);
        method_1521().join();
    }

    public static class_310 method_1551() {
        return instance;
    }

    public class_1041 method_22683() {
        return window;
    }

    public class_4599 method_22940() {
        return renderBuffers;
    }

    public class_9779 method_60646() {
        return timer;
    }

    public class_3300 method_1478() {
        return resourceManager;
    }

    public class_776 method_1541() {
        return blockRenderer;
    }

    public class_898 method_1561() {
        return entityRenderDispatcher;
    }

    public Function<class_2960, class_1058> method_1549(class_2960 atlas) {
        // The atlas argument is ignored here: every id is looked up in the block atlas.
        return blockAtlas::method_4608;
    }

    public class_1132 method_1576() {
        return integratedServer;
    }

    public class_634 method_1562() {
        return playHandler;
    }

    /** Paused while a pausing screen is open in single player. */
    public boolean method_1493() {
        return integratedServer != null && field_1755 != null && field_1755.method_25421();
    }

    @Override
    public void execute(Runnable task) {
        // Always queued here; Minecraft may run the task at once when called on its own thread.
        tasks.add(task);
    }

    /** Runs the queued tasks (host; also done at the start of each tick). */
    public void runTasks() {
        for (int n = tasks.size(); n > 0; n--) tasks.poll().run();
    }

    /**
     * Reloads the resources: a fresh resource manager, the client reload listeners in their
     * dependency order, then the entity renderers.
     */
    public CompletableFuture<Void> method_1521() {
        resourceManager = new class_3304();
        class_3302.class_4045 barrier = CompletableFuture::completedFuture;
        class_3695 profiler = new class_3695() {
        };
        for (class_3302 listener : ResourceManagerHelper.get(class_3264.field_14188).listeners()) {
            listener.method_25931(barrier, resourceManager, profiler, profiler, Runnable::run, Runnable::run).join();
        }
        entityRenderDispatcher.createRenderers();
        // The reload has finished before this returns; in Minecraft the future completes later.
        return CompletableFuture.completedFuture(null);
    }

    public void method_1507(class_437 screen) {
        if (field_1755 != null) field_1755.method_25432();
        // A null screen stays null here; Minecraft opens the title screen when no world is loaded.
        field_1755 = screen;
        if (screen != null) {
            class_304.releaseAll();
            screen.method_25423(this, window.method_4486(), window.method_4502());
            Trace.log("screen", "open " + screen.getClass().getSimpleName() + " " + screen.method_25440().getString());
        } else {
            Trace.log("screen", "close");
        }
    }

    /** Installs the client world; the world before it is still current at the start (ClientWorldCleanupMixin). */
    public void method_1481(class_638 level) {
        this.field_1687 = level;
    }

    /** Starts an integrated server in the world folder and joins it as the named player (host). */
    public class_1132 startIntegratedServer(Path worldDir, String playerName) {
        integratedServer = new class_1132(worldDir);
        integratedServer.start();
        connection = integratedServer.connect(playerName, new ClientNetworkingImpl(this));
        return integratedServer;
    }

    /** Play started on the connection: the play handler, then the world of the player's dimension with the local player (host). */
    public void joinWorld(Connection connection) {
        playHandler = new class_634();
        enterLevel(connection.player());
    }

    /** A new client world for the server player's world, with a new local player copying that player. */
    private void enterLevel(class_3222 server) {
        if (field_1687 != null) field_1687.removeAll();
        class_638 level = new class_638(server.method_51469().method_27983(), server.method_51469().method_30349());
        class_746 player = new class_746(this, level, server.method_5477().getString());
        player.method_5838(server.method_5628());
        player.method_5826(server.method_5667());
        method_1481(level);
        field_1724 = player;
        level.sync(server.method_51469(), player);
    }

    /** The connection closed: the world and player go away (host). */
    public void leaveWorld() {
        if (field_1687 != null) field_1687.removeAll();
        method_1481(null);
        field_1724 = null;
        playHandler = null;
        connection = null;
    }

    /** The server world the local player is in, on the integrated server. */
    private class_3218 serverLevel() {
        class_3222 player = connection == null ? null : connection.player();
        return player == null ? null : player.method_51469();
    }

    /**
     * One client tick (host): queued tasks, the client world synced from the integrated server,
     * the payloads the server sent, the hit result, particles, then the tick events.
     */
    public void tick() {
        runTasks();
        class_3218 serverLevel = serverLevel();
        if (field_1687 != null && serverLevel != null) {
            if (serverLevel.method_27983() != field_1687.method_27983()) enterLevel(connection.player());
            else field_1687.sync(serverLevel, field_1724);
        }
        if (connection != null) connection.handleClientInbound();
        if (field_1687 != null && field_1724 != null) {
            field_1765 = pick();
            field_1713.tick();
            ClientTickEvents.END_WORLD_TICK.invoker().onEndTick(field_1687);
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /** What the player looks at: an entity within 3 blocks, else a block within 4.5 blocks, else a miss. */
    private class_239 pick() {
        class_243 eye = field_1724.method_33571();
        class_243 look = field_1724.method_5720();
        class_243 end = eye.method_1019(look.method_1021(4.5));
        class_3965 block = field_1687.method_17742(new class_3959(eye, end, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, field_1724));
        // Fixed reaches here; Minecraft takes them from the player's interaction range attributes.
        double reach = Math.min(3.0, block.method_17783() == class_239.class_240.field_1333 ? 3.0 : block.method_17784().method_1022(eye));
        class_243 entityEnd = eye.method_1019(look.method_1021(reach));
        class_3966 best = null;
        double bestDistance = Double.MAX_VALUE;
        for (class_1297 entity : field_1687.entities()) {
            if (entity == field_1724 || entity.method_31481()) continue;
            var hit = entity.method_5829().method_992(eye, entityEnd);
            if (hit.isPresent() && hit.get().method_1025(eye) < bestDistance) {
                bestDistance = hit.get().method_1025(eye);
                best = new class_3966(entity, hit.get());
            }
        }
        return best != null ? best : block;
    }

    /** One frame (host): the level when in a world, the HUD, then the open screen. */
    public void render(float partialTick) {
        timer.set(partialTick);
        class_332 graphics = new class_332();
        if (field_1687 != null && field_1724 != null) {
            field_1773.renderLevel(this, timer, partialTick);
            HudRenderCallback.EVENT.invoker().onHudRender(graphics, timer);
        }
        if (field_1755 != null) {
            double x = field_1729.method_1603() * window.method_4486() / window.method_4480();
            double y = field_1729.method_1604() * window.method_4502() / window.method_4507();
            field_1755.method_25394(graphics, (int) x, (int) y, partialTick);
        }
    }
}
