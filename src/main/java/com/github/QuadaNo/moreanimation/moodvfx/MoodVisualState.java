/*
 * Keeps one maid's server-side mood visual state: a base effect with reason, start tick, duration
 * and question count, plus five Symbol overlays (anger, speechless, food sunny, event question,
 * event exclamation). update advances it to the given tick. It reconciles the overlays, follows
 * changes of the sad flag, expires timed base effects and, at intervals, rolls a random idle
 * effect. trigger, expressions and stop change the state from events, and snapshots flattens
 * everything into the layer list that MoodVisualPacket checks.
 */
package com.github.QuadaNo.moreanimation.moodvfx;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntUnaryOperator;

/** Server-authoritative maid mood visual lifecycle state. */
public final class MoodVisualState {
    /**
     * All durations and intervals here are in ticks, since they are added to and compared with
     * tick counts.
     */
    public static final int RANDOM_INTERVAL = 1200;
    public static final int SUNNY_DURATION = 60;
    public static final int QUESTION_DURATION = 40;
    public static final int SYMBOL_DURATION = 40;
    public static final int MANUAL_CLOUD_DURATION = 120;

    public enum Effect { NONE, SAD_RAIN_CLOUD, SUNNY_RAINBOW, QUESTION, EXCLAMATION, ANGER, SPEECHLESS }

    public enum Reason {
        NONE, SAD_REQUIRED, CLEAR_AFTER_SAD, RANDOM_IDLE, MANUAL, WAKE_DAILY, OWNER_BLACKLIST,
        OWNER_CAKE, EXPRESSION_STARTED, VERYANGRY_EXPRESSION, WUYU_EXPRESSION,
        OWNER_ATTACK_COUNTER, MAID_EAT, HEAD_PAT, HAND_PUSH, AUTO_BLANKET, MANUAL_BLANKET,
        OWNER_FINISHED_EATING
    }

    public record Snapshot(Effect effect, Reason reason, long startServerTick, int duration,
                           int questionCount, long fadeStartTick) {
        /**
         * Duration 0 means the effect lasts until replaced; otherwise it covers ticks start
         * through start + duration - 1.
         */
        public boolean active(long now) {
            return effect != Effect.NONE && now >= startServerTick
                    && (duration == 0 || now < startServerTick + duration);
        }
    }

    /**
     * A symbol can be held by an expression (logical) and extended by timed pulses. end 0 means
     * held with no end, and fadeStart stays -1 unless a timed end is set.
     */
    private static final class Symbol {
        final Effect effect;
        final Reason expressionReason;
        boolean logical;
        /**
         * stop sets suppressed while the expression is still held, which keeps the symbol hidden
         * until the expression turns off.
         */
        boolean suppressed;
        boolean visible;
        long start;
        long pulseUntil;
        long fadeStart = -1L;
        long end;
        Reason pulseReason = Reason.NONE;
        Symbol(Effect effect, Reason expressionReason) {
            this.effect = effect; this.expressionReason = expressionReason;
        }
        /**
         * Acts only when the held flag flips. Releasing a visible held symbol goes through
         * reconcile with startExpression, so it lingers 12 ticks and fades instead of vanishing.
         */
        boolean expression(boolean active, long now) {
            if (logical == active) return false;
            logical = active; if (!active) suppressed = false;
            return reconcile(now, true);
        }
        /**
         * Repeating the same pulse in the same tick changes nothing. pulseUntil only grows, so a
         * shorter pulse never cuts a longer one short, but the newest reason replaces the old one.
         */
        boolean pulse(Reason value, long now, int ticks) {
            long until = now + ticks;
            if (pulseUntil == until && pulseReason == value) return false;
            pulseUntil = Math.max(pulseUntil, until);
            pulseReason = value;
            return reconcile(now, false);
        }
        /**
         * A held symbol stays visible with no end. Otherwise an active pulse, or a just-released
         * visible expression, sets a timed end with a 12-tick fade: a 40-tick pulse at tick 100
         * gives start 100, end 140, fadeStart 128; releasing an expression at tick 200 gives end
         * 212, fadeStart 200. The start resets only when the symbol was hidden or had already
         * expired.
         */
        boolean reconcile(long now, boolean startExpression) {
            if (pulseUntil <= now) pulseReason = Reason.NONE;
            boolean held = logical && !suppressed;
            long oldEnd = end;
            long oldFadeStart = fadeStart;
            long oldStart = start;
            boolean oldVisible = visible;
            if (held) {
                if (!visible || end > 0L && now >= end) start = now;
                visible = true; end = 0L; fadeStart = -1L;
            } else if (pulseUntil > now || startExpression && visible) {
                if (!visible || end > 0L && now >= end) start = now;
                visible = true;
                long minimum = startExpression ? now + 12L : pulseUntil;
                end = Math.max(end, Math.max(pulseUntil, minimum));
                fadeStart = Math.max(start, end - 12L);
            } else if (visible && end > 0L && now >= end) {
                visible = false;
            }
            // Reports a change only when a published field moved, so calling again in the same
            // state returns false.
            return oldVisible != visible || oldStart != start
                    || oldEnd != end || oldFadeStart != fadeStart;
        }
        /**
         * Hides the symbol and clears its pulses; suppressed copies logical, so an expression that
         * is still held cannot reappear until it is released.
         */
        void stop() { suppressed = logical; visible = false; pulseUntil = 0L; end = 0L; fadeStart = -1L; }
        boolean active(long now) { return visible && (end == 0L || now < end); }
        Snapshot snapshot() {
            // end 0 publishes duration 0, which means indefinite. If end - start exceeds
            // Integer.MAX_VALUE, the published start moves to end - Integer.MAX_VALUE so the
            // duration fits an int. QUESTION always gets questionCount 1 to meet the packet's
            // rule.
            long span = end == 0L ? 0L : Math.max(1L, end - start);
            long publishedStart = span > Integer.MAX_VALUE ? end - Integer.MAX_VALUE : start;
            return new Snapshot(effect,
                    logical && !suppressed || pulseReason == Reason.NONE
                            ? expressionReason : pulseReason,
                    publishedStart, end == 0L ? 0 : (int) (end - publishedStart),
                    effect == Effect.QUESTION ? 1 : 0, fadeStart);
        }
    }

    private Effect effect = Effect.NONE;
    private Reason reason = Reason.NONE;
    private long startServerTick;
    private int duration;
    private int questionCount;
    /**
     * sadRequired mirrors the last sad input, so update reacts only to transitions. sadSuppressed,
     * set by stop, skips the cloud fallback and the clearing rainbow until sad next changes.
     */
    private boolean sadRequired;
    private boolean sadSuppressed;
    private long nextRandomCheck;
    private final Symbol anger = new Symbol(Effect.ANGER, Reason.VERYANGRY_EXPRESSION);
    private final Symbol speechless = new Symbol(Effect.SPEECHLESS, Reason.WUYU_EXPRESSION);
    private final Symbol foodSunny = new Symbol(Effect.SUNNY_RAINBOW, Reason.MAID_EAT);
    private final Symbol eventQuestion = new Symbol(Effect.QUESTION, Reason.HAND_PUSH);
    private final Symbol eventExclamation = new Symbol(Effect.EXCLAMATION, Reason.MANUAL_BLANKET);

    public MoodVisualState(long now, int initialOffset) {
        // floorMod keeps the offset in 0..1199 even when it is negative, so the first roll falls
        // between now + 1 and now + 1200; an offset of -1 becomes 1199.
        nextRandomCheck = now + 1L + Math.floorMod(initialOffset, RANDOM_INTERVAL);
    }

    public boolean update(long now, boolean sad, boolean idle, boolean enabled, int chance, IntUnaryOperator random) {
        boolean changed = false;
        // Symbols are reconciled first, so expired pulses hide in the same tick the base effect is
        // evaluated.
        changed |= anger.reconcile(now, false);
        changed |= speechless.reconcile(now, false);
        changed |= foodSunny.reconcile(now, false);
        changed |= eventQuestion.reconcile(now, false);
        changed |= eventExclamation.reconcile(now, false);
        // Becoming sad starts an indefinite cloud; leaving sadness shows the 60-tick rainbow
        // unless stop suppressed it.
        if (sad != sadRequired) {
            sadRequired = sad;
            if (sad) { sadSuppressed = false; begin(Effect.SAD_RAIN_CLOUD, Reason.SAD_REQUIRED, now, 0, 0); changed = true; }
            else { if (!sadSuppressed) { begin(Effect.SUNNY_RAINBOW, Reason.CLEAR_AFTER_SAD, now, SUNNY_DURATION, 0); changed = true; } sadSuppressed = false; }
        } else if (effect != Effect.NONE && duration > 0
                && (now - startServerTick >= duration || reason == Reason.RANDOM_IDLE && !idle)) {
            // A random idle effect also ends early once idle is false. When a timed effect ends,
            // it falls back to the sad cloud if sadness is still required.
            begin(sadRequired && !sadSuppressed ? Effect.SAD_RAIN_CLOUD : Effect.NONE,
                    sadRequired && !sadSuppressed ? Reason.SAD_REQUIRED : Reason.NONE, now, 0, 0);
            changed = true;
        }
        // The next roll is rescheduled whether or not this one qualifies, so a skipped roll waits
        // a full interval.
        if (now < nextRandomCheck) return changed;
        nextRandomCheck = now + RANDOM_INTERVAL;
        // chance is a percentage capped at 100 and compared with random.applyAsInt(100). The
        // winning roll picks sunny or a question with 1 + random.applyAsInt(2) marks.
        if (enabled && !sadRequired && idle && !active(now) && chance > 0
                && random.applyAsInt(100) < Math.min(100, chance)) {
            boolean sunny = random.applyAsInt(2) == 0;
            begin(sunny ? Effect.SUNNY_RAINBOW : Effect.QUESTION, Reason.RANDOM_IDLE, now,
                    sunny ? SUNNY_DURATION : QUESTION_DURATION, sunny ? 0 : 1 + random.applyAsInt(2));
            return true;
        }
        return changed;
    }

    public boolean trigger(Effect value, Reason source, long now) {
        // These effect and reason pairs pulse a symbol overlay and leave the base alone; any other
        // pair replaces the base effect.
        if (value == Effect.NONE || source == Reason.NONE) return false;
        if (value == Effect.ANGER) return anger.pulse(source, now, SYMBOL_DURATION);
        if (value == Effect.SPEECHLESS) return speechless.pulse(source, now, SYMBOL_DURATION);
        if (value == Effect.SUNNY_RAINBOW && (source == Reason.MAID_EAT || source == Reason.HEAD_PAT || source == Reason.AUTO_BLANKET)) {
            return foodSunny.pulse(source, now, SUNNY_DURATION);
        }
        if (value == Effect.QUESTION && (source == Reason.HAND_PUSH || source == Reason.OWNER_FINISHED_EATING)) {
            return eventQuestion.pulse(source, now, SYMBOL_DURATION);
        }
        if (value == Effect.EXCLAMATION && (source == Reason.MANUAL_BLANKET
                || source == Reason.OWNER_FINISHED_EATING || source == Reason.EXPRESSION_STARTED)) {
            return eventExclamation.pulse(source, now, SYMBOL_DURATION);
        }
        // Non-manual base triggers are ignored while sad, and repeating the same effect in the
        // tick it started is a no-op.
        if (source != Reason.MANUAL && sadRequired) return false;
        if (effect == value && startServerTick == now && active(now)) return false;
        int ticks = value == Effect.SUNNY_RAINBOW ? SUNNY_DURATION
                : value == Effect.SAD_RAIN_CLOUD ? MANUAL_CLOUD_DURATION : SYMBOL_DURATION;
        begin(value, source, now, ticks, value == Effect.QUESTION ? 1 : 0);
        return true;
    }

    public void stop(long now, boolean sad) {
        // sadRequired takes the current value, so the next update sees no transition, and
        // sadSuppressed keeps the cloud from returning.
        sadRequired = sad; sadSuppressed = sad;
        begin(Effect.NONE, Reason.NONE, now, 0, 0);
        anger.stop(); speechless.stop(); foodSunny.stop(); eventQuestion.stop(); eventExclamation.stop();
    }

    public boolean expressions(long now, boolean veryAngry, boolean wuyu) {
        // The non-short-circuit | makes both symbols update even when the first one reports a
        // change.
        return anger.expression(veryAngry, now) | speechless.expression(wuyu, now);
    }

    private void begin(Effect value, Reason source, long now, int ticks, int questions) {
        effect = value; reason = source; startServerTick = now; duration = ticks; questionCount = questions;
    }

    public boolean active(long now) {
        return baseActive(now) || anger.active(now) || speechless.active(now)
                || foodSunny.active(now) || eventQuestion.active(now) || eventExclamation.active(now);
    }

    private boolean baseActive(long now) {
        return effect != Effect.NONE && now >= startServerTick
                && (duration == 0 || now - startServerTick < duration);
    }

    /**
     * Order is the base layer, then the three event symbols merged against it, then anger and
     * speechless; one base plus five symbols never exceeds MAX_LAYERS.
     */
    public List<Snapshot> snapshots(long now) {
        List<Snapshot> layers = new ArrayList<>(MoodVisualPacket.MAX_LAYERS);
        if (baseActive(now)) layers.add(new Snapshot(effect, reason, startServerTick, duration, questionCount, -1L));
        mergeEvent(layers, foodSunny, now);
        mergeEvent(layers, eventQuestion, now);
        mergeEvent(layers, eventExclamation, now);
        if (anger.active(now)) layers.add(anger.snapshot());
        if (speechless.active(now)) layers.add(speechless.snapshot());
        return List.copyOf(layers);
    }

    /**
     * Of the layers already added, only the base can share an effect with these three symbols. An
     * indefinite base is kept and the symbol is dropped. A timed base gives way only to a symbol
     * that ends later: a rainbow from 100 for 60 ticks (end 160) yields to a food rainbow ending
     * at 170.
     */
    private static void mergeEvent(List<Snapshot> layers, Symbol symbol, long now) {
        if (!symbol.active(now)) return;
        for (int i = 0; i < layers.size(); i++) {
            Snapshot current = layers.get(i);
            if (current.effect() != symbol.effect) continue;
            if (current.duration() > 0 && current.startServerTick() + current.duration() < symbol.end) {
                layers.set(i, symbol.snapshot());
            }
            return;
        }
        layers.add(symbol.snapshot());
    }

    public boolean needsRandomEligibility(long now) {
        // Whether the caller must supply fresh eligibility: a roll is due, or an active random
        // idle effect may need cancelling when idle turns false.
        return !sadRequired && (now >= nextRandomCheck || reason == Reason.RANDOM_IDLE && active(now));
    }

    /**
     * These accessors describe only the base effect, not the symbol overlays.
     */
    public Effect effect() { return effect; }
    public Reason reason() { return reason; }
    public long startServerTick() { return startServerTick; }
    public int duration() { return duration; }
    public int questionCount() { return questionCount; }
    public long nextRandomCheck() { return nextRandomCheck; }
}
