/*
 * Holds another cached-int source: its first nextInt call steps nextLong ten times, and the low 32
 * bits of the tenth result are returned by every call thereafter, including calls through key and
 * getInt.
 */
package app.keystore;

public class Xoroshiro128Plus {
    public static boolean initialized = false;
    public static long state0 = -7593062440076118546L;
    public static long state1 = 1811628871509329475L;
    public static long cachedOutput = 0x0002L;
    public static Object lock = new Object();

    public static long rotateLeft(long x, int k) {
        // ORs x shifted left by k with x shifted right, sign-extending, by 64-k; for k=55 that
        // combines x<<55 with x>>9.
        return (x << k) | (x >> (64 - k));
    }

    public static long nextLong() {
        long s0 = state0;
        long s1 = state1;
        // result is taken before the state words change, so the first call returns the sum of the
        // initial state0 and state1.
        long result = s0 + s1;
        s1 ^= s0;
        state0 = rotateLeft(s0, 55) ^ s1 ^ (s1 << 14); // a, b
        state1 = rotateLeft(s1, 36); // c

        return result;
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

        return (int) cachedOutput;
    }

    public static int key() {
        return nextInt();
    }

    public static int getInt() {
        return nextInt();
    }
}
