/* Stand-in for Minecraft's class_5819 (Random), backed by java.util.Random. */
package net.minecraft;

public interface class_5819 {
    /** Unseeded randoms draw their seeds from the host's sequence, so a script plays the same each time. */
    static class_5819 method_43047() {
        return new Java(new java.util.Random(Java.SEEDS.nextLong()));
    }

    static class_5819 method_43049(long seed) {
        return new Java(new java.util.Random(seed));
    }

    void method_43052(long seed);

    int method_43048(int bound);

    boolean method_43056();

    float method_43057();

    double method_43058();

    /** Host implementation over java.util.Random. */
    record Java(java.util.Random random) implements class_5819 {
        /** Host: reset by the game at the start of each script. */
        public static final java.util.Random SEEDS = new java.util.Random(0);

        @Override
        public void method_43052(long seed) {
            this.random.setSeed(seed);
        }

        @Override
        public int method_43048(int bound) {
            return this.random.nextInt(bound);
        }

        @Override
        public boolean method_43056() {
            return this.random.nextBoolean();
        }

        @Override
        public float method_43057() {
            return this.random.nextFloat();
        }

        @Override
        public double method_43058() {
            return this.random.nextDouble();
        }
    }
}
