/* Stand-in for Minecraft's class_638 (ClientLevel): the client copies of the entities and blocks of the server world the player is in. */
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientEntityEvents;

public class class_638 extends class_1937 {
    private final Map<Integer, class_1297> entities = new LinkedHashMap<>();

    public class_638(class_5321<class_1937> key, class_5455 registries) {
        super(key, registries, true);
    }

    @Override
    public Iterable<class_1297> entities() {
        return entities.values();
    }

    public Iterable<class_1297> method_18112() {
        return entities.values();
    }

    @Override
    public class_1297 method_8469(int id) {
        return entities.get(id);
    }

    @Override
    public List<class_1657> method_18456() {
        List<class_1657> players = new ArrayList<>();
        for (class_1297 entity : entities.values()) if (entity instanceof class_1657 player) players.add(player);
        return players;
    }

    @Override
    public void method_8406(class_2394 particle, double x, double y, double z, double vx, double vy, double vz) {
        // Every particle goes straight to the particle engine in this stub, unlike Minecraft,
        // where the level renderer first drops particles more than 32 blocks from the camera and
        // thins them by the particle setting.
        class_310.method_1551().field_1713.method_3056(particle, x, y, z, vx, vy, vz);
    }

    /**
     * Brings the copies up to date with the server world (host; the stand-in for the spawn, update and
     * remove packets): new entities get a copy made by their type with the same id and UUID, every copy takes
     * the server entity's state, and copies of entities gone from the world are removed.
     */
    void sync(class_3218 server, class_746 localPlayer) {
        this.time = server.method_8510();
        this.timeOfDay = server.method_8532();
        this.raining = server.method_8419();
        this.thundering = server.method_8546();
        this.copyBlocks(server);
        Map<Integer, class_1297> seen = new LinkedHashMap<>();
        for (class_1297 source : server.entities()) {
            if (source.method_31481()) continue;
            class_1297 copy = entities.get(source.method_5628());
            if (copy == null) {
                copy = source.method_5628() == localPlayer.method_5628() ? localPlayer : source.method_5864().method_5883(this);
                if (copy == null) continue;
                copy.method_5838(source.method_5628());
                copy.method_5826(source.method_5667());
                copy.method_5808(source.method_23317(), source.method_23318(), source.method_23321(), source.method_36454(), source.method_36455());
                entities.put(copy.method_5628(), copy);
                copyState(source, copy);
                ClientEntityEvents.ENTITY_LOAD.invoker().onLoad(copy, this);
            }
            seen.put(source.method_5628(), source);
        }
        for (class_1297 copy : new ArrayList<>(entities.values())) {
            class_1297 source = seen.get(copy.method_5628());
            if (source == null) {
                remove(copy);
            } else {
                copy.field_6014 = copy.method_23317();
                copy.field_6036 = copy.method_23318();
                copy.field_5969 = copy.method_23321();
                copy.field_5982 = copy.method_36454();
                copy.field_6004 = copy.method_36455();
                copyState(source, copy);
            }
        }
        for (class_1297 copy : entities.values()) {
            class_1297 vehicle = seen.get(copy.method_5628()).method_5854();
            class_1297 copyVehicle = vehicle == null ? null : entities.get(vehicle.method_5628());
            if (copy.method_5854() != copyVehicle) {
                copy.method_5848();
                if (copyVehicle != null) copy.method_5804(copyVehicle);
            }
        }
    }

    private static void copyState(class_1297 source, class_1297 copy) {
        copy.method_5814(source.method_23317(), source.method_23318(), source.method_23321());
        copy.method_36456(source.method_36454());
        copy.method_36457(source.method_36455());
        copy.method_18799(source.method_18798());
        copy.method_18380(source.method_18376());
        copy.method_5648(source.method_5767());
        copy.method_24830(source.method_24828());
        copy.field_6012 = source.field_6012;
        copy.field_6011.copyFrom(source.field_6011);
        if (source instanceof class_1657 player && copy instanceof class_1657 playerCopy) {
            class_1661 from = player.method_31548(), to = playerCopy.method_31548();
            for (int slot = 0; slot < from.method_5439(); slot++) to.method_5447(slot, from.method_5438(slot).method_7972());
            to.field_7545 = from.field_7545;
        } else if (source instanceof class_1309 living && copy instanceof class_1309 livingCopy) {
            for (class_1268 hand : class_1268.values()) livingCopy.method_6122(hand, living.method_5998(hand).method_7972());
        }
        if (source instanceof class_1309 living && copy instanceof class_1309 livingCopy) {
            livingCopy.field_6259 = livingCopy.field_6241;
            livingCopy.field_6220 = livingCopy.field_6283;
            livingCopy.field_6241 = living.field_6241;
            livingCopy.field_6283 = living.field_6283;
            livingCopy.method_6033(living.method_6032());
            livingCopy.setSleepingPosition(living.method_18398().orElse(null));
        }
    }

    private void remove(class_1297 copy) {
        entities.remove(copy.method_5628());
        copy.method_5650(class_1297.class_5529.field_26999);
        ClientEntityEvents.ENTITY_UNLOAD.invoker().onUnload(copy, this);
    }

    /** Removes every copy, as when the world is left (host). */
    void removeAll() {
        for (class_1297 copy : new ArrayList<>(entities.values())) remove(copy);
    }
}
