/*
 * Same cached-int scheme as SplitMix64, driven by a two-word shift-and-xor state: nextInt steps
 * nextLong ten times on first use, then keeps returning the same value.
 */
package app.keystore;

public class XorShift128Plus {
    public static Object lock = new Object();
    public static boolean initialized = false;

    public static long state0 = -8660974444874035391L;
    public static long state1 = -1062726636400119279L;
    public static long cachedOutput = 0x0002L;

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

    /**
     * @return a long value
     */
    public static long nextLong() {
        long s1 = state0;
        long s0 = state1;
        state0 = s0;
        long mixed = s1 ^ (s1 << 23);
        state1 = mixed ^ s0 ^ (mixed >> 18) ^ (s0 >> 5);
        // The returned value is the wrapping sum of both state words as they were before this
        // call, while state0 takes the old state1 and state1 becomes a mix of both.
        return s0 + s1;
    }

    public static int key() {
        return nextInt();
    }

    public static int getInt() {
        return nextInt();
    }
}
