/*
 * Supplies one fixed int: the first nextInt call runs nextLong ten times and caches the tenth
 * result, and every later call returns the low 32 bits of that cached value.
 */
package app.keystore;

public class SplitMix64 {
    public static long cachedOutput = 0x0001L;
    public static long seed = 2478549208465482629L;
    public static boolean initialized = false;
    public static Object lock = new Object();

    public static long nextLong() {
        // Advances seed by a fixed step on each call, wrapping on overflow, so after ten calls
        // seed equals its start plus ten steps.
        seed += -7046029254386353131L;
        long z = seed;
        z = (z ^ (z >> 30)) * 0xbf58476d1ce4e5b9L;
        z = (z ^ (z >> 27)) * 0x94d049bb133111ebL;
        return z ^ (z >> 31);
    }

    public static int nextInt() {
        if (!initialized) {
            synchronized (lock) {
                if (!initialized) {
                    for (long i = 0; i < 10; i += 1) {
                        cachedOutput = nextLong();
                    }
                    initialized = true;
                }
            }
        }

        // The cast keeps the low 32 bits, so a cached 0x100000002 would yield 2.
        return (int) cachedOutput;
    }

    public static int key() {
        return nextInt();
    }

    public static int getInt() {
        return nextInt();
    }
}
