/* Stand-in for Minecraft's class_9779 (DeltaTracker): the partial tick of the frame being rendered. */
package net.minecraft;

public interface class_9779 {
    float method_60637(boolean ignoreFrozen);

    /* Stand-in for class_9779.class_9781 (DeltaTracker.Timer): its partial tick is set for each frame. */
    final class class_9781 implements class_9779 {
        private float partialTick;

        @Override
        public float method_60637(boolean ignoreFrozen) {
            // ignoreFrozen is ignored, unlike the game.
            return partialTick;
        }

        /** Sets the partial tick of the next frame (host). */
        void set(float partialTick) {
            this.partialTick = partialTick;
        }
    }
}
