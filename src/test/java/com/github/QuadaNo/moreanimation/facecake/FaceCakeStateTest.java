package com.github.QuadaNo.moreanimation.facecake;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import net.minecraft.class_2487;

import org.junit.jupiter.api.Test;

class FaceCakeStateTest {
    @Test
    void cakeWaits600TicksThenTakesSevenBitesOf20Ticks() {
        FaceCakeState state = FaceCakeState.read(new class_2487()).attach();
        for (int t = 1; t < 600; t++) state = state.tick();
        assertEquals(FaceCakeState.ATTACHED_WAITING, state.phase());
        state = state.tick();
        assertEquals(FaceCakeState.EATING, state.phase());
        int bites = 0;
        for (int t = 1; t < 140; t++) {
            int stage = state.biteStage();
            state = state.tick();
            if (state.biteStage() != stage) bites++;
        }
        assertEquals(6, bites);
        assertEquals(FaceCakeState.MAX_BITE_STAGE, state.biteStage());
        state = state.tick();
        assertFalse(state.attached(), "cleared after 600 + 140 ticks");
    }

    @Test
    void stateSurvivesTheEntityNbt() {
        FaceCakeState state = FaceCakeState.read(new class_2487()).attach();
        for (int t = 0; t < 650; t++) state = state.tick();
        class_2487 persistent = new class_2487();
        state.write(persistent);
        assertEquals(state, FaceCakeState.read(persistent));
        FaceCakeState cleared = state.clear();
        cleared.write(persistent);
        assertEquals(cleared, FaceCakeState.read(persistent));
        assertEquals(state.generation() + 1, FaceCakeState.read(persistent).generation());
    }
}
