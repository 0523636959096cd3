/*
 * Holds one carpet item along with a bed position, facing, color, visibility flag and maid UUID,
 * keeping the last five in tracked data entries and all of it in saved tags. initialize fills this
 * state when the marker is made. On server levels, validate runs every tenth update and checks
 * config, loaded bed chunks, dimension, bed shape and the maid's position in a fixed order, then
 * calls release with the first failing reason. release hides the marker and, for
 * AUTO_MAID_INVENTORY placements, tries the maid's slot first; otherwise it drops the carpet above
 * the bed. Only after that does it mark the item handled and remove the entity. If a release
 * cannot finish, its reason stays in pendingRelease so a later validate can retry it.
 */
package com.github.QuadaNo.moreanimation.sleepblanket;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.mojang.logging.LogUtils;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1542;
import net.minecraft.class_1767;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2512;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;

import org.slf4j.Logger;

/** Invisible server-registered marker carrying a real carpet item and snapshotted bed/maid facts. */
public final class SleepBlanketEntity extends class_1297 {
    private static final Logger LOG = LogUtils.getLogger();

    /**
     * These tracked entries hold the bed and maid facts, and bed(), color(), blanketVisible() and
     * maidId() read them back from entity data rather than from private fields.
     */
    private static final class_2940<class_2338> BED = class_2945.method_12791(SleepBlanketEntity.class, class_2943.field_13324);
    private static final class_2940<Integer> FACING = class_2945.method_12791(SleepBlanketEntity.class, class_2943.field_13327);
    private static final class_2940<Integer> COLOR = class_2945.method_12791(SleepBlanketEntity.class, class_2943.field_13327);
    private static final class_2940<Boolean> VISIBLE = class_2945.method_12791(SleepBlanketEntity.class, class_2943.field_13323);
    private static final class_2940<Optional<UUID>> MAID = class_2945.method_12791(SleepBlanketEntity.class, class_2943.field_13313);
    /** All cross-entity validation may run at most once every 10 ticks. */
    public static final int VALIDATE_INTERVAL = 10;
    /** Maid entity lookup may be delayed briefly after world/chunk loading. */
    public static final int LOAD_GRACE = 40;

    /**
     * Holds at most one item: initialize and the tag reader set its count to 1, and release sets
     * it to the empty stack once the carpet has been handed out.
     */
    private class_1799 carpet = class_1799.field_8037;
    /**
     * When false, release does no return or drop and just clears the carpet before removing the
     * marker.
     */
    private boolean returnItem;
    /**
     * Becomes true only after a return or drop succeeded. Once it is true, release does nothing
     * and validate only removes the entity, so the carpet is not handed out twice.
     */
    private boolean returnedOrConsumed;
    /**
     * Blocks release from being re-entered while a return or drop is running; the finally block
     * resets it.
     */
    private boolean releasing;

    /** 自动消耗的女仆来源字段。默认MANUAL_PLAYER保证旧NBT按手动规则处理。 */
    public enum Source { MANUAL_PLAYER, AUTO_MAID_INVENTORY }
    private Source source = Source.MANUAL_PLAYER;
    private AutoMaidBlanket.SourceSlot sourceSlot = AutoMaidBlanket.SourceSlot.MAID_SLOT;
    /**
     * -1 means no slot is recorded, and the tag reader also falls back to -1 when AutoOriginalSlot
     * is absent.
     */
    private int originalSlot = -1;
    private long sleepSessionGeneration;
    /**
     * Dimension id captured at initialize and compared on every validation with the id of the
     * level the marker is in.
     */
    private String bedDimension = "";
    /**
     * Empty means nothing is pending. Otherwise it holds the reason of a release that started but
     * did not finish, and validate retries it before any other check.
     */
    private String pendingRelease = "";
    private long createdAt;
    /**
     * Counts down by one per server update after a load from tags; while it is above zero, a maid
     * that cannot be found does not cause MAID_MISSING.
     */
    private int loadGrace;

    public SleepBlanketEntity(class_1299<? extends SleepBlanketEntity> type, class_1937 level) {
        super(type, level);
        // The tag reader applies these two settings again, so a reloaded marker keeps them.
        this.field_5960 = true;
        this.method_5875(true);
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        // These defaults hold until initialize or the tag reader overwrites them; VISIBLE starts
        // true and MAID starts empty.
        builder.method_56912(BED, class_2338.field_10980);
        builder.method_56912(FACING, class_2350.field_11043.method_10146());
        builder.method_56912(COLOR, class_1767.field_7952.method_7789());
        builder.method_56912(VISIBLE, true);
        builder.method_56912(MAID, Optional.empty());
    }

    /** Copies the bed, maid and a single carpet item into entity state. */
    public void initialize(BlanketBed bed, EntityMaid maid, class_1799 stack, boolean shouldReturn) {
        this.field_6011.method_12778(BED, bed.head());
        this.field_6011.method_12778(FACING, bed.facing().method_10146());
        this.field_6011.method_12778(MAID, Optional.of(maid.method_5667()));
        this.carpet = stack.method_7972();
        // The held item's count is forced to 1 whatever the input count, so a stack of 16 still
        // leaves the marker with one carpet; the caller shrinks its own stack separately.
        carpet.method_7939(1);
        // create checks that BlanketCarpets.color gives a non-null color for the stack before this
        // runs.
        this.field_6011.method_12778(COLOR, BlanketCarpets.color(carpet).method_7789());
        this.returnItem = shouldReturn;
        // Dimension id and creation time come from the marker's own level, so the marker must
        // already be in the bed's level.
        this.bedDimension = this.method_37908().method_27983().method_29177().toString();
        this.createdAt = this.method_37908().method_8510();
        // Centers the marker on the head block: a head at (10, 64, -3) places it at (10.5, 64,
        // -2.5).
        this.method_5814(bed.head().method_10263() + 0.5, bed.head().method_10264(), bed.head().method_10260() + 0.5);
    }

    /** Immutable snapshot from entity tracked data. */
    public BlanketBed bed() {
        // FACING stores the direction's method_10146 integer, which method_10143 turns back into a
        // direction.
        return new BlanketBed(this.field_6011.method_12789(BED),
                class_2350.method_10143(this.field_6011.method_12789(FACING)));
    }

    /** Carpet color decoded from entity state. */
    public class_1767 color() {
        return class_1767.method_7791(this.field_6011.method_12789(COLOR));
    }

    /** Whether the decorative blanket layer should be shown. */
    public boolean blanketVisible() {
        return this.field_6011.method_12789(VISIBLE);
    }

    /** Snapshotted maid UUID, if one has been configured. */
    public Optional<UUID> maidId() {
        return this.field_6011.method_12789(MAID);
    }

    /** 自动分支写入来源字段。 */
    void commitAutoSource(AutoMaidBlanket.SourceSlot slot, int index, long generation) {
        this.source = Source.AUTO_MAID_INVENTORY;
        this.sourceSlot = slot;
        this.originalSlot = index;
        this.sleepSessionGeneration = generation;
        // The automatic path always sets returnItem to true, overriding the flag given to
        // initialize, so release tries to give the carpet back.
        this.returnItem = true;
    }

    /** 毯子来源。 */
    public Source source() {
        return this.source;
    }

    /** 自动消耗的槽位类别。 */
    public AutoMaidBlanket.SourceSlot sourceSlot() {
        return this.sourceSlot;
    }

    /** 自动消耗的原始槽位，用于归还。 */
    public int originalSlot() {
        return this.originalSlot;
    }

    /** 本次睡眠会话代次。 */
    public long sleepSessionGeneration() {
        return this.sleepSessionGeneration;
    }

    @Override
    public void method_5773() {
        super.method_5773();
        if (this.method_37908() instanceof class_3218 server) {
            // loadGrace drops on every server update, but validate runs only when field_6012 is a
            // multiple of VALIDATE_INTERVAL, for example at 0, 10 and 20.
            if (this.loadGrace > 0) loadGrace--;
            if (this.field_6012 % VALIDATE_INTERVAL != 0) return;
            this.validate(server);
        }
    }

    /** Evaluates a fixed release-reason priority and never mutates a bed block entity. */
    void validate(class_3218 server) {
        // A removed marker skips validation, and a marker whose carpet was already handled is only
        // removed.
        if (this.method_31481()) return;
        if (this.returnedOrConsumed) {
            this.method_31472();
            return;
        }
        BlanketBed bed = this.bed();
        // Both bed halves must be loaded: the head and the block one step against the facing. If
        // either is unloaded, validation waits instead of releasing.
        boolean partsLoaded = server.method_22340(bed.head())
                && server.method_22340(bed.head().method_10093(bed.facing().method_10153()));
        if (!partsLoaded) return;
        // An unfinished release is retried first, with its original reason, ahead of every other
        // check.
        if (!this.pendingRelease.isEmpty()) {
            this.release(this.pendingRelease);
            return;
        }
        // The checks run in the order DISABLED, DIMENSION_CHANGED, BED_INVALID, then the maid
        // checks, and the first one that fails gives the reason passed to release.
        if (!SleepBlanketConfig.ENABLED.get()) {
            this.release("DISABLED");
            return;
        }
        if (!this.bedDimension.equals(server.method_27983().method_29177().toString())) {
            this.release("DIMENSION_CHANGED");
            return;
        }
        // BED_INVALID applies when resolving the head now gives a different bed or none, for
        // example after the facing changes.
        if (!bed.equals(BlanketBed.resolve(server, bed.head()))) {
            this.release("BED_INVALID");
            return;
        }
        // The maid is looked up by stored UUID in this server level; an empty UUID also gives
        // null.
        class_1297 actual = this.maidId()
                .map(server::method_14190)
                .orElse(null);
        // Just after loading, a maid that has not appeared yet gets up to LOAD_GRACE updates
        // before it counts as missing.
        if (actual == null && this.loadGrace > 0) return;
        // A maid no longer on the bed gives MAID_LEFT_BED when method_6113 is true and
        // MAID_WOKE_UP otherwise; a null or non-maid lookup gives MAID_MISSING.
        if (actual instanceof EntityMaid maid) {
            if (!bed.contains(maid)) this.release(maid.method_6113() ? "MAID_LEFT_BED" : "MAID_WOKE_UP");
        } else this.release("MAID_MISSING");
    }

    /** Disappears first, attempts one return/drop, then removes the entity. */
    void release(String reason) {
        if (!(this.method_37908() instanceof class_3218 server)) return;
        // Release happens at most once: a handled carpet, a release already running or a removed
        // marker cause an immediate return.
        if (this.returnedOrConsumed || this.releasing || this.method_31481()) return;
        // Only release while the bed chunk is loaded.
        if (!server.method_22340(this.bed().head())) return;
        // The reason and the hidden state are recorded before any return attempt. An early return
        // below therefore leaves the marker invisible with pendingRelease set, and validate
        // retries it later.
        this.releasing = true;
        this.pendingRelease = reason;
        this.field_6011.method_12778(VISIBLE, false);
        try {
            // hadCarpet records whether a return was owed and is used only in the log lines.
            boolean hadCarpet = this.returnItem && !this.carpet.method_7960();
            String returnedTo = "NONE";
            if (this.returnItem && !this.carpet.method_7960()) {
                // Only automatic placements try the maid first. Whatever returnToMaid cannot place
                // stays in carpet and goes to the drop below, and so does the whole carpet if the
                // maid is not found.
                if (this.source == Source.AUTO_MAID_INVENTORY) {
                    class_1297 actual = this.maidId().map(server::method_14190).orElse(null);
                    if (actual instanceof EntityMaid maid) {
                        AutoMaidBlanket.ReturnResult result = AutoMaidBlanket.returnToMaid(maid,
                                this.sourceSlot, this.originalSlot, this.carpet);
                        this.carpet = result.remaining();
                        returnedTo = result.target();
                    }
                }
                // Any carpet left over is dropped near the bed. If no spot fits or the spawn
                // fails, the method returns without marking the carpet handled, which leaves it
                // for the retry.
                if (!this.carpet.method_7960()) {
                    class_1542 drop = this.safeDrop(server);
                    if (drop == null) return;
                    drop.method_6988();
                    if (!server.method_8649(drop)) return;
                    returnedTo = "BED_DROP";
                }
            }
            // Reached only when nothing is left to hand out or no return was required.
            this.returnedOrConsumed = true;
            if (this.source == Source.AUTO_MAID_INVENTORY) {
                LOG.debug("[auto-blanket] returned reason={} maid={} bed={} generation={} source={} slot={} target={} returned={}",
                        reason, this.maidId(), this.bed().head(), this.sleepSessionGeneration, this.sourceSlot, this.originalSlot, returnedTo, hadCarpet);
            } else {
                LOG.debug("[sleep-blanket] removed reason={} maid={} bed={} returned={}",
                        reason, this.maidId(), this.bed().head(), hadCarpet);
            }
            // The carpet is cleared before removal so nothing remains to hand out.
            this.carpet = class_1799.field_8037;
            this.method_31472();
        } finally {
            this.releasing = false;
        }
    }

    /**
     * Tries up to twelve spots, the bed center plus three offsets at three heights. It returns the
     * first item entity whose box, grown by one block, is loaded according to method_22343 and
     * passes method_8587, or null if none fits.
     */
    private class_1542 safeDrop(class_3218 server) {
        class_243 center = this.bed().center();
        class_2350 facing = this.bed().facing();
        // With facing north (x step 0, z step -1), the offsets are (0,0), (0,1), (-1,0) and (1,0):
        // the center, one block against the facing, and one block to each side.
        double[][] offsets = {{0, 0}, {-facing.method_10148(), -facing.method_10165()},
                {facing.method_10165(), -facing.method_10148()}, {-facing.method_10165(), facing.method_10148()}};
        // Search around and upward; items should never be placed inside blocks.
        for (int up = 0; up < 3; up++) {
            for (double[] offset : offsets) {
                // Heights start 1.05 above the head block and rise by one per round, so a head at
                // y 64 gives 65.05, 66.05 and 67.05.
                double x = center.field_1352 + offset[0], y = this.bed().head().method_10264() + 1.05 + up,
                        z = center.field_1350 + offset[1];
                if (!server.method_22340(class_2338.method_49637(x, y, z))) continue;
                class_1542 candidate = new class_1542(server, x, y, z, this.carpet.method_7972());
                class_238 itemBox = candidate.method_5829().method_1014(1.0);
                if (server.method_22343(class_2338.method_49637(itemBox.field_1323, itemBox.field_1322, itemBox.field_1321),
                        class_2338.method_49637(itemBox.field_1320, itemBox.field_1325, itemBox.field_1324))
                        && server.method_8587(candidate, candidate.method_5829())) return candidate;
            }
        }
        return null;
    }

    @Override
    protected void method_5652(class_2487 tag) {
        // Saves all state, including the tracked entries, so the tag reader can rebuild the
        // marker; enums are stored by name.
        tag.method_10566("Bed", class_2512.method_10692(this.bed().head()));
        tag.method_10569("Facing", this.bed().facing().method_10146());
        this.maidId().ifPresent(id -> tag.method_25927("Maid", id));
        tag.method_10582("Dimension", this.bedDimension);
        tag.method_10566("Carpet", this.carpet.method_57375(this.method_56673()));
        tag.method_10556("ReturnItem", this.returnItem);
        tag.method_10556("ReturnedOrConsumed", this.returnedOrConsumed);
        tag.method_10556("Visible", this.blanketVisible());
        tag.method_10582("PendingRelease", this.pendingRelease);
        tag.method_10544("CreatedAt", this.createdAt);
        tag.method_10582("BlanketSource", this.source.name());
        tag.method_10582("AutoSourceSlot", this.sourceSlot.name());
        tag.method_10569("AutoOriginalSlot", this.originalSlot);
        tag.method_10544("SleepSessionGeneration", this.sleepSessionGeneration);
    }

    @Override
    protected void method_5749(class_2487 tag) {
        this.field_6011.method_12778(BED, class_2512.method_10691(tag, "Bed").orElse(class_2338.field_10980));
        class_2350 facing = class_2350.method_10143(tag.method_10550("Facing"));
        // A facing whose axis fails method_10179 falls back to field_11043, the same default that
        // method_5693 uses.
        this.field_6011.method_12778(FACING, (facing.method_10166().method_10179() ? facing : class_2350.field_11043).method_10146());
        this.field_6011.method_12778(MAID, tag.method_25928("Maid") ? Optional.of(tag.method_25926("Maid")) : Optional.empty());
        this.bedDimension = tag.method_10558("Dimension");
        this.carpet = class_1799.method_57359(this.method_56673(), tag.method_10562("Carpet"));
        // An empty loaded stack stays empty, and a non-empty one is cut to one item as in
        // initialize.
        if (!this.carpet.method_7960()) carpet.method_7939(1);
        class_1767 color = BlanketCarpets.color(carpet);
        // A carpet whose color cannot be read keeps the default color.
        this.field_6011.method_12778(COLOR, color == null ? class_1767.field_7952.method_7789() : color.method_7789());
        this.returnItem = tag.method_10577("ReturnItem");
        this.returnedOrConsumed = tag.method_10577("ReturnedOrConsumed");
        // A missing Visible tag counts as visible, which matches the tracked default.
        this.field_6011.method_12778(VISIBLE, !tag.method_10545("Visible") || tag.method_10577("Visible"));
        this.pendingRelease = tag.method_10558("PendingRelease");
        this.createdAt = tag.method_10537("CreatedAt");
        // 旧NBT无BlanketSource时缺省为MANUAL_PLAYER。
        this.source = "AUTO_MAID_INVENTORY".equals(tag.method_10558("BlanketSource"))
                ? Source.AUTO_MAID_INVENTORY : Source.MANUAL_PLAYER;
        // A missing or unknown name falls back to MAID_SLOT.
        this.sourceSlot = switch (tag.method_10558("AutoSourceSlot")) {
            case "MAIN_HAND" -> AutoMaidBlanket.SourceSlot.MAIN_HAND;
            case "OFF_HAND" -> AutoMaidBlanket.SourceSlot.OFF_HAND;
            default -> AutoMaidBlanket.SourceSlot.MAID_SLOT;
        };
        this.originalSlot = tag.method_10545("AutoOriginalSlot") ? tag.method_10550("AutoOriginalSlot") : -1;
        this.sleepSessionGeneration = tag.method_10537("SleepSessionGeneration");
        // Every load restarts the grace window, so the maid gets LOAD_GRACE updates to show up.
        this.loadGrace = LOAD_GRACE;
        this.field_5960 = true;
        this.method_5875(true);
    }

    @Override public boolean method_5863() { return false; }
    @Override public boolean method_5810() { return false; }
    @Override public boolean method_30948() { return false; }
    /**
     * The argument is compared with 64 * 64 = 4096, so a value of 4096 or more returns false.
     */
    @Override public boolean method_5640(double distance) { return distance < 64 * 64; }
    /**
     * The bed's search box, stretched by one block on the y axis.
     */
    @Override public class_238 method_5830() { return this.bed().searchBox().method_1009(0, 1, 0); }
}
