/*
 * Generates pseudo-random values from sixteen shared static long slots and a cursor that walks
 * them as a ring. nextLong moves the cursor and mixes the current and next slots with shifts and
 * xors. It writes the result back into the next slot and returns it multiplied by a fixed
 * constant. nextInt seeds lazily under lock by calling nextLong ten times and keeping the last
 * result. key and getInt only delegate to nextInt.
 */
package app.keystore;

public class RandomSource {
    public static long stateSlot0 = -5923152744321050128L;
    public static long stateSlot1 = 5530545099584050013L;
    public static long stateSlot2 = -4106224485452029832L;
    public static long stateSlot3 = -3782136168657317765L;
    public static long stateSlot4 = 7316865969112553076L;
    public static long stateSlot5 = -2668119432369890394L;
    public static long stateSlot6 = 4607672169235358783L;
    public static long stateSlot7 = -6843600931747552956L;
    public static long stateSlot8 = 5071591313518463197L;
    public static long stateSlot9 = -7544614183992043923L;
    public static long stateSlot10 = 7730193958820902427L;
    public static long stateSlot11 = 6774718606451911598L;
    public static long stateSlot12 = 3752534323753552628L;
    public static long stateSlot13 = 6505548632748730377L;
    public static long stateSlot14 = -378094949708541899L;
    public static long stateSlot15 = 8060454074333130816L;
    public static int cursor = 0;
    public static boolean seeded = false;
    public static long lastValue = 16;
    public static Object lock = new Object();

    /**
     * Any slot outside 0 to 15 matches no case, so the write is dropped without error.
     */
    public static void setState(int slot, long newValue) {
        switch (slot) {
            case 0: stateSlot0 = newValue; break;
            case 1: stateSlot1 = newValue; break;
            case 2: stateSlot2 = newValue; break;
            case 3: stateSlot3 = newValue; break;
            case 4: stateSlot4 = newValue; break;
            case 5: stateSlot5 = newValue; break;
            case 6: stateSlot6 = newValue; break;
            case 7: stateSlot7 = newValue; break;
            case 8: stateSlot8 = newValue; break;
            case 9: stateSlot9 = newValue; break;
            case 10: stateSlot10 = newValue; break;
            case 11: stateSlot11 = newValue; break;
            case 12: stateSlot12 = newValue; break;
            case 13: stateSlot13 = newValue; break;
            case 14: stateSlot14 = newValue; break;
            case 15: stateSlot15 = newValue; break;
        }
    }

    /**
     * Slots outside 0 to 15 read as 0.
     */
    public static long getState(int slot) {
        switch (slot) {
            case 0: return stateSlot0;
            case 1: return stateSlot1;
            case 2: return stateSlot2;
            case 3: return stateSlot3;
            case 4: return stateSlot4;
            case 5: return stateSlot5;
            case 6: return stateSlot6;
            case 7: return stateSlot7;
            case 8: return stateSlot8;
            case 9: return stateSlot9;
            case 10: return stateSlot10;
            case 11: return stateSlot11;
            case 12: return stateSlot12;
            case 13: return stateSlot13;
            case 14: return stateSlot14;
            case 15: return stateSlot15;
            default: return 0;
        }
    }

    public static int nextInt() {
        if (!seeded) {
            synchronized (lock) {
                // Checked again inside the lock so only the first thread that enters runs the ten
                // seeding steps.
                if (!seeded) {
                    for (long i = 0L; i < 10L; ++i) {
                        lastValue = nextLong();
                    }
                    seeded = true;
                }
            }
        }
        // lastValue changes only during seeding, so every call returns the same int once seeded.
        // 0xFFFFFFFF is the int -1, which widens to an all-ones long mask, and the cast keeps the
        // low 32 bits.
        return (int) (lastValue & 0xFFFFFFFF);
    }

    // xorshift-style step over the 16-slot state
    public static long nextLong() {
        int idx0 = cursor;
        long s0 = getState(idx0);
        // & 0xF wraps the index, so from cursor 15 the next slot is 0. After the ten seeding calls
        // cursor is 10, and slots 1 to 10 have been rewritten.
        int idx1 = (idx0 + 1) & 0xF;
        cursor = idx1;
        long s1 = getState(idx1);

        long temp = s1 ^ (s1 << 31);
        // >> is the arithmetic shift, so the sign bits of temp and s0 fill the vacated top bits.
        long encoded = (temp >> 11) ^ temp ^ s0;
        encoded ^= s0 >> 30;
        setState(idx1, encoded);

        return getState(idx1) * 1181783497276652981L;
    }

    public static int key() {
        return nextInt();
    }

    public static int getInt() {
        return nextInt();
    }
}
