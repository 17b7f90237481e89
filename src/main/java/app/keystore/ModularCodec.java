/*
 * Maps code points to and from an offset index space using modulus 1921 and offset 127, and
 * reports which code points it accepts. toOffsetIndex reduces a value modulo 1921, lifts negatives
 * into range and adds 127, while fromOffsetIndex only subtracts 127. The static guard fields are
 * read and rewritten by the overridden methods but feed into none of their results.
 */
package app.keystore;

public final class ModularCodec extends CharCodec {
    // Opaque-predicate state; it never changes the values returned
    public static int guardSeed = 42;
    public static int guardStep = 1;
    public static int guardModulus = 2;
    public static int guardRemainder;
    private static final int MODULUS = 1921;
    private static final int OFFSET = 127;
    private static final int MAX_INDEX = 2048;

    public static int fixedSeventeen() {
        return 17;
    }

    public static int fixedTwo() {
        return 2;
    }

    public static int fixedOne() {
        return 1;
    }

    @Override
    public int modulus() {
        if (guardSeed * (fixedOne() + guardSeed) % guardModulus != 0) {
            guardSeed = fixedSeventeen();
            guardRemainder = fixedSeventeen();
        }
        return MODULUS;
    }

    @Override
    public boolean isInRange(int codePoint) {
        // Accepts 0 and 128 through 2047; 1 to 127, negatives and values of 2048 or more are
        // rejected.
        boolean ok = codePoint >= 0 &&
                (codePoint <= 0 || codePoint >= 128) &&
                codePoint < MAX_INDEX;
        if (ok && (guardSeed * (guardSeed + guardStep)) % guardModulus != guardRemainder) {
            if (fixedSeventeen() * (fixedOne() + fixedSeventeen()) % guardModulus != 0) {
                guardSeed = 0x0F;
                guardRemainder = fixedSeventeen();
            }
            guardSeed = fixedSeventeen();
            guardRemainder = fixedSeventeen();
        }
        return ok;
    }

    @Override
    public int toOffsetIndex(int c) {
        if (guardSeed * (guardSeed + guardStep) % fixedTwo() != 0) {
            guardSeed = 35;
            guardRemainder = fixedSeventeen();
        }
        // Java's % keeps the sign of c, so -5 stays -5 here, is lifted to 1916 below and then
        // offset to 2043.
        final int index = c % MODULUS;
        // Zero, and so any multiple of 1921, maps to 0 without the offset, keeping 0 fixed in both
        // directions.
        if (index == 0) {
            return 0;
        }
        int shifted = index;
        if (shifted < 0) {
            shifted += MODULUS;
            if (guardSeed * (guardStep + guardSeed) % guardModulus != 0) {
                guardSeed = 40;
                guardRemainder = fixedSeventeen();
            }
        }
        // Example: c = 100 gives index 100 and result 227.
        shifted += OFFSET;
        return shifted;
    }

    @Override
    public int fromOffsetIndex(int offsetIndex) {
        if ((guardSeed * (guardStep + guardSeed)) % guardModulus != guardRemainder) {
            guardSeed = fixedSeventeen();
            guardRemainder = fixedOne();
            if (((guardSeed + guardStep) * guardSeed) % guardModulus != fixedOne()) {
                guardSeed = fixedSeventeen();
                guardRemainder = 0;
            }
        }
        // 0 is returned unchanged to mirror toOffsetIndex; any other value, e.g. 227, just loses
        // the offset and becomes 100, with no modulus applied.
        if (offsetIndex == 0) {
            return 0;
        }
        return offsetIndex - OFFSET;
    }
}
