// Stand-in for Minecraft (intermediary names): a world's random source, written from the mod's calls.
package net.minecraft;

import java.util.Random;

/** A seeded random source. */
public final class GameRandom {
    private final Random random;

    /** Host-side. */
    public GameRandom(long seed) {
        this.random = new Random(seed);
    }

    /** The next double in [0, 1). */
    public double method_43058() {
        synchronized (random) {
            return random.nextDouble();
        }
    }

    /** The next int in [0, n); n must be positive. */
    public int method_43048(int n) {
        synchronized (random) {
            return random.nextInt(n);
        }
    }
}
