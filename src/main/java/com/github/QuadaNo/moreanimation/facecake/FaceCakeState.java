/*
 * Immutable state machine for one maid's cake, stored under NBT_KEY in its persistent data. An
 * attached cake waits WAIT_TICKS (600) ticks, then moves through bite stages 0 to MAX_BITE_STAGE,
 * each lasting BITE_TICKS (20), and clears after the last one. Each step returns a new record.
 * generation rises on attach, on the start of eating, on each bite and on clear, so two states can
 * be told apart by it alone.
 */
package com.github.QuadaNo.moreanimation.facecake;

import net.minecraft.class_2487;

public record FaceCakeState(int phase, int waitTicksRemaining, int biteStage, int biteTicksRemaining, long generation) {
    public static final String NBT_KEY = "moreanimation_face_cake";
    public static final int VERSION = 1;
    public static final int NONE = 0;
    public static final int ATTACHED_WAITING = 1;
    public static final int EATING = 2;
    public static final int WAIT_TICKS = 30 * 20;
    public static final int BITE_TICKS = 20;
    public static final int MAX_BITE_STAGE = 6;

    public boolean attached() {
        return phase != NONE;
    }

    public static FaceCakeState read(class_2487 persistent) {
        // 10 is the compound tag type
        if (!persistent.method_10573(NBT_KEY, 10)) {
            return empty(0L);
        }
        class_2487 tag = persistent.method_10562(NBT_KEY);
        // Negative stored generations are raised to 0.
        long generation = Math.max(0L, tag.method_10537("generation"));
        int phase = tag.method_10550("phase");
        int stage = tag.method_10550("biteStage");
        // A wrong version, phase or stage, or a generation already at Long.MAX_VALUE, gives an
        // empty state that keeps the stored generation.
        if (tag.method_10550("version") != VERSION || generation == Long.MAX_VALUE || phase < NONE || phase > EATING
                || stage < 0 || stage > MAX_BITE_STAGE) {
            return empty(generation);
        }
        if (phase == NONE) {
            return empty(generation);
        }
        // Timers are clamped: wait into 0..600 and forced to 0 while EATING, bite into 1..20.
        return new FaceCakeState(
                phase,
                phase == EATING ? 0 : Math.max(0, Math.min(WAIT_TICKS, tag.method_10550("waitTicksRemaining"))),
                stage,
                Math.max(1, Math.min(BITE_TICKS, tag.method_10550("biteTicksRemaining"))),
                generation);
    }

    public void write(class_2487 persistent) {
        class_2487 tag = persistent.method_10562(NBT_KEY);
        tag.method_10569("version", VERSION);
        tag.method_10569("phase", phase);
        tag.method_10544("generation", generation);
        // An unattached state drops the timer and stage keys and keeps only version, phase and
        // generation.
        if (attached()) {
            tag.method_10569("waitTicksRemaining", waitTicksRemaining);
            tag.method_10569("biteStage", biteStage);
            tag.method_10569("biteTicksRemaining", biteTicksRemaining);
        } else {
            tag.method_10551("waitTicksRemaining");
            tag.method_10551("biteStage");
            tag.method_10551("biteTicksRemaining");
        }
        persistent.method_10566(NBT_KEY, tag);
    }

    public FaceCakeState attach() {
        // Refuses to attach once the generation can no longer advance twice.
        if (generation >= Long.MAX_VALUE - 1) {
            return empty(Long.MAX_VALUE);
        }
        // For example, generation 0 becomes waiting with 600 ticks, stage 0 and generation 1.
        return new FaceCakeState(ATTACHED_WAITING, WAIT_TICKS, 0, BITE_TICKS, nextGeneration());
    }

    public FaceCakeState clear() {
        return empty(nextGeneration());
    }

    public FaceCakeState tick() {
        // Clears once the generation is nearly exhausted.
        if (attached() && generation >= Long.MAX_VALUE - 1) {
            return clear();
        }
        if (phase == ATTACHED_WAITING) {
            // On the tick the wait reaches 0, the phase becomes EATING with a new generation.
            int wait = Math.max(0, waitTicksRemaining - 1);
            return new FaceCakeState(wait == 0 ? EATING : ATTACHED_WAITING, wait, biteStage, BITE_TICKS,
                    wait == 0 ? nextGeneration() : generation);
        }
        if (phase == EATING) {
            if (biteTicksRemaining > 1) {
                return new FaceCakeState(EATING, 0, biteStage, biteTicksRemaining - 1, generation);
            }
            // Stage 6 finishes with a clear; from stage 0 that makes 7 stages of 20 ticks, 140
            // ticks of eating.
            return biteStage == MAX_BITE_STAGE
                    ? clear()
                    : new FaceCakeState(EATING, 0, biteStage + 1, BITE_TICKS, nextGeneration());
        }
        return this;
    }

    /**
     * Stays at Long.MAX_VALUE instead of overflowing to a negative value.
     */
    private long nextGeneration() {
        return generation == Long.MAX_VALUE ? Long.MAX_VALUE : generation + 1;
    }

    private static FaceCakeState empty(long generation) {
        return new FaceCakeState(NONE, 0, 0, 0, generation);
    }
}
