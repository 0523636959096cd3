/* Stand-in for Minecraft's class_1937 (World): time, weather, biome, blocks and block entities, collisions, raycast, entity lookup. */
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.server.MinecraftServer;

/**
 * Keeps blocks and block entities in maps over a flat world with one biome, with no chunks,
 * ticking or block updates as the game's world has.
 */
public abstract class class_1937 implements class_1922 {
    public final boolean field_9236;
    public final class_5819 field_9229 = class_5819.method_43047();
    private final class_5321<class_1937> key;
    private final class_5455 registries;
    protected long time;
    protected long timeOfDay;
    protected boolean raining;
    protected boolean thundering;
    private class_6880<class_1959> biome = class_6880.method_40223(new class_1959(0.8F));
    private final Map<class_2338, class_2680> blocks = new HashMap<>();
    private final Map<class_2338, class_2586> blockEntities = new HashMap<>();
    /** Host: a flat world; blocks below this height are stone unless set otherwise. */
    private final int groundY = 0;

    protected class_1937(class_5321<class_1937> key, class_5455 registries, boolean isClient) {
        this.key = key;
        this.registries = registries;
        this.field_9236 = isClient;
    }

    public boolean method_8608() {
        return this.field_9236;
    }

    public class_5321<class_1937> method_27983() {
        return this.key;
    }

    public class_5455 method_30349() {
        return this.registries;
    }

    /** The server of a server world; null on the client. */
    public MinecraftServer method_8503() {
        // Always null here, on a server world too, while the game's server world returns its
        // server.
        return null;
    }

    public long method_8510() {
        return this.time;
    }

    public long method_8532() {
        return this.timeOfDay;
    }

    public boolean method_8419() {
        return this.raining;
    }

    public boolean method_8546() {
        return this.thundering;
    }

    public class_6880<class_1959> method_23753(class_2338 pos) {
        // The position is ignored, so one biome covers the world; the game looks the biome up per
        // position.
        return this.biome;
    }

    /** Host: the biome of the whole world. */
    public void setBiome(class_1959 biome) {
        this.biome = class_6880.method_40223(biome);
    }

    /** Host: loads what the world's save keeps besides entities (blocks, time, weather, biome) from the world as it was saved. */
    public void loadSaved(class_1937 saved) {
        this.copyBlocks(saved);
        this.time = saved.time;
        this.timeOfDay = saved.timeOfDay;
        this.raining = saved.raining;
        this.thundering = saved.thundering;
        this.biome = saved.biome;
    }

    /** Host: takes the blocks the other world has (the stand-in for chunk data and block updates); block entities come with them. */
    public void copyBlocks(class_1937 from) {
        for (class_2338 pos : List.copyOf(this.blocks.keySet())) if (!from.blocks.containsKey(pos)) this.method_8501(pos, class_2246.field_10124.method_9564());
        from.blocks.forEach((pos, state) -> {
            if (!state.equals(this.blocks.get(pos))) this.method_8501(pos, state);
        });
    }

    // Blocks

    @Override
    public class_2680 method_8320(class_2338 pos) {
        class_2680 state = this.blocks.get(pos);
        if (state != null) return state;
        // A position never set reads as stone below y 0 and air from y 0 up; the game reads its
        // chunks instead.
        return (pos.method_10264() < this.groundY ? class_2246.field_10340 : class_2246.field_10124).method_9564();
    }

    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        if (state.method_26215() && pos.method_10264() >= this.groundY) this.blocks.remove(pos);
        else this.blocks.put(pos.method_10062(), state);
        class_2586 entity = this.blockEntities.get(pos);
        if (entity != null && !state.method_27852(entity.method_11010().method_26204())) this.blockEntities.remove(pos);
        if (!this.blockEntities.containsKey(pos) && state.method_26204() instanceof class_2343 provider) {
            class_2586 created = provider.method_10123(pos.method_10062(), state);
            if (created != null) this.method_8438(created);
        }
        // The flags are ignored and the result is always true, with no neighbor updates; the game
        // returns false when nothing changed.
        return true;
    }

    public boolean method_8501(class_2338 pos, class_2680 state) {
        return this.method_8652(pos, state, 3);
    }

    @Override
    public class_2586 method_8321(class_2338 pos) {
        return this.blockEntities.get(pos);
    }

    public void method_8438(class_2586 blockEntity) {
        blockEntity.method_31662(this);
        this.blockEntities.put(blockEntity.method_11016(), blockEntity);
    }

    /** Every position is loaded in the stand-in world. */
    public boolean method_22340(class_2338 pos) {
        // Always true here; the game checks that the chunk is loaded.
        return true;
    }

    public boolean method_22343(class_2338 min, class_2338 max) {
        return true;
    }

    /** Host: the collision boxes of the blocks the box touches. */
    public List<class_238> collisionBoxes(class_238 box) {
        List<class_238> boxes = new ArrayList<>();
        for (class_2338 pos : class_2338.method_10097(class_2338.method_49637(box.field_1323, box.field_1322, box.field_1321),
                class_2338.method_49637(box.field_1320, box.field_1325, box.field_1324))) {
            class_238 b = this.method_8320(pos).method_26220(this, pos).boxAt(pos);
            if (b != null && b.method_994(box)) boxes.add(b);
        }
        return boxes;
    }

    /** Collision shapes of the blocks the box touches. */
    public Iterable<class_265> method_20812(class_1297 entity, class_238 box) {
        // Each touched block gives a full cube whatever its own box; the game returns each block's
        // real shape.
        return this.collisionBoxes(box).stream().map(b -> class_265.FULL_CUBE).toList();
    }

    /** No block collision box intersects the box. */
    public boolean method_8587(class_1297 entity, class_238 box) {
        // Only block boxes are checked; the game's check also counts entity collisions and the
        // world border.
        return this.collisionBoxes(box).isEmpty();
    }

    /** The first block the segment hits, or a miss at its end. */
    public class_3965 method_17742(class_3959 context) {
        class_243 start = context.start, end = context.end;
        class_238 span = new class_238(start, end);
        class_3965 best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Map.Entry<class_2338, class_2680> e : this.blocks.entrySet()) {
            class_2338 pos = e.getKey();
            class_238 box = java.util.Objects.requireNonNullElse(e.getValue().method_26220(this, pos).boxAt(pos), new class_238(pos));
            if (!box.method_994(span.method_1014(1.0E-7)) || !context.stops(e.getValue(), this, pos)) continue;
            var hit = box.method_992(start, end);
            if (hit.isEmpty()) continue;
            double d = hit.get().method_1025(start);
            if (d < bestDistance) {
                bestDistance = d;
                best = new class_3965(hit.get(), side(box, hit.get()), pos, box.method_1006(start));
            }
        }
        if (start.field_1351 >= this.groundY && end.field_1351 < this.groundY) {
            double t = (start.field_1351 - this.groundY) / (start.field_1351 - end.field_1351);
            class_243 hit = start.method_35590(end, t);
            class_2338 pos = class_2338.method_49637(hit.field_1352, this.groundY - 1, hit.field_1350);
            if (hit.method_1025(start) < bestDistance && context.stops(this.method_8320(pos), this, pos)) {
                best = new class_3965(new class_243(hit.field_1352, this.groundY, hit.field_1350), class_2350.field_11036, pos, false);
            }
        }
        if (best != null) return best;
        class_243 d = start.method_1020(end);
        return class_3965.method_17778(end, class_2350.method_10142(d.field_1352, d.field_1351, d.field_1350), class_2338.method_49638(end));
    }

    private static class_2350 side(class_238 box, class_243 p) {
        double[] gaps = {Math.abs(p.field_1351 - box.field_1322), Math.abs(p.field_1351 - box.field_1325), Math.abs(p.field_1350 - box.field_1321),
                Math.abs(p.field_1350 - box.field_1324), Math.abs(p.field_1352 - box.field_1323), Math.abs(p.field_1352 - box.field_1320)};
        int best = 0;
        for (int i = 1; i < 6; i++) if (gaps[i] < gaps[best]) best = i;
        return class_2350.method_10143(best);
    }

    // Sound and particles (shown by the client world; a server world sends them to players)

    public void method_43128(class_1657 except, double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch) {
    }

    public void method_8406(class_2394 particle, double x, double y, double z, double vx, double vy, double vz) {
    }

    // Entities

    /** Host: every entity of this world. */
    public abstract Iterable<? extends class_1297> entities();

    public abstract class_1297 method_8469(int id);

    public abstract List<? extends class_1657> method_18456();

    public List<class_1297> method_8333(class_1297 except, class_238 box, Predicate<? super class_1297> predicate) {
        List<class_1297> found = new ArrayList<>();
        for (class_1297 e : this.entities()) {
            if (e != except && !e.method_31481() && e.method_5829().method_994(box) && predicate.test(e)) found.add(e);
        }
        return found;
    }

    public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (class_1297 e : this.entities()) {
            if (type.isInstance(e) && !e.method_31481() && e.method_5829().method_994(box) && predicate.test(type.cast(e))) found.add(type.cast(e));
        }
        return found;
    }

    @Override
    public String toString() {
        return (this.field_9236 ? "ClientLevel[" : "ServerLevel[") + this.key.method_29177() + "]";
    }
}
