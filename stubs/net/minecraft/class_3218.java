/* Stand-in for Minecraft's class_3218 (ServerWorld): holds the real entities; ticks them (method_18762 / method_18763), sends sounds, weather. */
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents;
import net.minecraft.client.main.Trace;
import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    private final MinecraftServer server;
    private final Map<UUID, class_1297> entities = new LinkedHashMap<>();
    private final Map<class_1297, Set<class_3222>> trackers = new HashMap<>();

    public class_3218(MinecraftServer server, class_5321<class_1937> key) {
        super(key, server.method_30611(), false);
        this.server = server;
    }

    @Override
    public MinecraftServer method_8503() {
        return this.server;
    }

    public void method_29199(long timeOfDay) {
        this.timeOfDay = timeOfDay;
    }

    /** Host: sets rain and thunder. */
    public void setWeather(boolean raining, boolean thundering) {
        this.raining = raining || thundering;
        this.thundering = thundering;
    }

    // Entities

    @Override
    public Iterable<class_1297> entities() {
        return List.copyOf(this.entities.values());
    }

    @Override
    public class_1297 method_8469(int id) {
        for (class_1297 e : this.entities.values()) if (e.method_5628() == id) return e;
        return null;
    }

    public class_1297 method_14190(UUID uuid) {
        return this.entities.get(uuid);
    }

    @Override
    public List<class_3222> method_18456() {
        List<class_3222> players = new ArrayList<>();
        for (class_1297 e : this.entities.values()) if (e instanceof class_3222 p) players.add(p);
        return players;
    }

    public <T extends class_1297> List<? extends T> method_18198(class_5575<class_1297, T> filter, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (class_1297 e : this.entities.values()) {
            T t = filter.method_31796(e);
            if (t != null && predicate.test(t)) found.add(t);
        }
        return found;
    }

    /** Adds the entity; false when one with the same UUID is already here. */
    public boolean method_8649(class_1297 entity) {
        if (this.entities.containsKey(entity.method_5667())) return false;
        entity.setLevel(this);
        this.entities.put(entity.method_5667(), entity);
        if (entity instanceof class_1542) Trace.log("drop", entity + " at " + entity.method_19538());
        ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, this);
        this.updateTracking();
        return true;
    }

    /** Host: takes the entity out of this world (removed, unloaded or changing dimension). */
    public void removeEntity(class_1297 entity) {
        if (this.entities.remove(entity.method_5667()) == null) return;
        for (class_3222 player : this.trackingPlayers(entity)) EntityTrackingEvents.STOP_TRACKING.invoker().onStopTracking(entity, player);
        this.trackers.remove(entity);
        if (entity instanceof class_3222 player) {
            this.trackers.forEach((tracked, players) -> {
                if (players.remove(player)) EntityTrackingEvents.STOP_TRACKING.invoker().onStopTracking(tracked, player);
            });
        }
        ServerEntityEvents.ENTITY_UNLOAD.invoker().onUnload(entity, this);
    }

    // Tracking

    /** Players tracking the entity. */
    public List<class_3222> trackingPlayers(class_1297 entity) {
        return List.copyOf(this.trackers.getOrDefault(entity, Set.of()));
    }

    /** Host: players start tracking the entities within the type's tracking range and stop tracking those beyond it. */
    public void updateTracking() {
        List<class_3222> players = this.method_18456();
        for (class_1297 entity : List.copyOf(this.entities.values())) {
            // Range is the type's tracking range in chunks times 16 (5 chunks when there is no
            // type), compared by horizontal distance alone; Minecraft also caps it by the view
            // distance.
            double range = (entity.method_5864() == null ? 5 : entity.method_5864().method_18387()) * 16.0;
            Set<class_3222> tracking = this.trackers.computeIfAbsent(entity, e -> new LinkedHashSet<>());
            for (class_3222 player : players) {
                if (player == entity) continue;
                double dx = player.method_23317() - entity.method_23317(), dz = player.method_23321() - entity.method_23321();
                boolean inRange = dx * dx + dz * dz <= range * range;
                if (inRange && tracking.add(player)) EntityTrackingEvents.START_TRACKING.invoker().onStartTracking(entity, player);
                else if (!inRange && tracking.remove(player)) EntityTrackingEvents.STOP_TRACKING.invoker().onStopTracking(entity, player);
            }
        }
    }

    // Tick

    /** Host: one world tick: time, then each top-level entity with its passengers; removed entities leave. */
    public void tick() {
        this.time++;
        // Day time always advances here; Minecraft leaves it unchanged while the doDaylightCycle
        // game rule is off.
        this.timeOfDay++;
        for (class_1297 entity : List.copyOf(this.entities.values())) {
            if (entity.method_31481()) {
                this.removeEntity(entity);
            } else if (!entity.method_5765()) {
                this.method_18762(entity);
            }
        }
        for (class_1297 entity : List.copyOf(this.entities.values())) if (entity.method_31481()) this.removeEntity(entity);
        this.updateTracking();
    }

    public void method_18762(class_1297 entity) {
        entity.method_5773();
        for (class_1297 passenger : entity.method_5685()) this.method_18763(entity, passenger);
    }

    private void method_18763(class_1297 vehicle, class_1297 passenger) {
        if (passenger.method_31481() || passenger.method_5854() != vehicle) {
            passenger.method_5848();
        } else if (this.entities.containsKey(passenger.method_5667())) {
            passenger.method_5842();
            for (class_1297 rider : passenger.method_5685()) this.method_18763(passenger, rider);
        }
    }

    @Override
    public void method_43128(class_1657 except, double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch) {
        // Only logs the sound; Minecraft sends it to nearby players other than the excepted one.
        Trace.log("sound", String.format(java.util.Locale.ROOT, "%s %.1f %.1f %.1f v%.2f p%.2f", sound, x, y, z, volume, pitch));
    }
}
