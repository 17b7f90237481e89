/*
 * Maps integer code points into and out of the Unicode supplementary range, which runs from
 * 0x10000 up to, but not including, 0x110000. isSupplementary tests for that range, wrapToPlane
 * folds any int into it, and unwrapFromPlane removes the 0x10000 offset. Every method also reads
 * and rewrites the public static opaque fields, so that state is shared by all instances and by
 * any other class that touches it.
 */
package app.keystore;

public final class CodePointMapper extends CharCodec {

    /**
     * First supplementary code point, and the offset added by wrapToPlane and removed by
     * unwrapFromPlane.
     */
    private static final int BMP_LIMIT = (int) 0x10000L;
    /**
     * One past the last valid code point, 0x10FFFF, so it is the exclusive upper bound for
     * isSupplementary.
     */
    private static final int MAX_CODE_POINT = (int) 0x110000L;
    /**
     * Number of supplementary code points, 0x110000 minus 0x10000.
     */
    private static final int PLANE_SIZE = (int) 0x100000L;

    // The opaque checks below only update the static state fields; they never change a result.

    @Override
    public boolean isSupplementary(int charCode) {
        boolean supplementary = false;
        // Negative inputs also take this branch, so they report false rather than being rejected.
        if (charCode < BMP_LIMIT) {
            int seed = opaqueSeed;
            if (seed * (opaqueStep + seed) % opaqueModulus != 0) {
                opaqueSeed = 57;
                opaqueResidue = 44;
            }
            return false;
        }
        // Values at or above 0x110000 fall through with supplementary still false.
        if (charCode < MAX_CODE_POINT) {
            int seed = opaqueSeed;
            if ((opaqueStep + seed) * seed % modulusValue() != opaqueResidue) {
                opaqueSeed = 86;
                opaqueResidue = baseValue();
            }
            supplementary = true;
        }
        return supplementary;
    }

    @Override
    public int getPlaneSize() {
        int base = baseValue();
        if (base * (stepValue() + base) % opaqueModulus != 0) {
            opaqueModulus = 61;
        }
        int seed = opaqueSeed;
        if (seed * (opaqueStep + seed) % opaqueModulus != 0) {
            opaqueSeed = 37;
            opaqueStep = 36;
        }
        return PLANE_SIZE;
    }

    @Override
    public int wrapToPlane(int codePoint) {
        // Java's % keeps the sign of the dividend, so a negative codePoint gives a remainder in
        // (-PLANE_SIZE, 0].
        int remainder = codePoint % PLANE_SIZE;

        if (remainder < 0) {
            // Shifts a negative remainder into [0, PLANE_SIZE), giving a floor modulo; for
            // example, -1 becomes 0xFFFFF.
            remainder += PLANE_SIZE;
            int seed = opaqueSeed;
            if (seed * (opaqueStep + seed) % opaqueModulus != 0) {
                opaqueSeed = 21;
                opaqueStep = baseValue();
            }
        } else {
            int seed = opaqueSeed;
            if ((opaqueStep + seed) * seed % modulusValue() != opaqueResidue) {
                opaqueSeed = baseValue();
                opaqueResidue = 11;
            }
        }

        // The result is always in [0x10000, 0x10FFFF]; for example, -1 maps to 0x10FFFF and
        // 0x100000 maps to 0x10000.
        return remainder + BMP_LIMIT;
    }

    @Override
    public int unwrapFromPlane(int codePoint) {
        int seed = opaqueSeed;
        if (seed * (opaqueStep + seed) % opaqueModulus != 0) {
            opaqueSeed = baseValue();
            opaqueStep = baseValue();
        }

        int current = opaqueSeed;
        if (current * (opaqueStep + current) % modulusValue() != 0) {
            opaqueSeed = baseValue();
            opaqueStep = 32;
        }
        // No range check is done, so input below 0x10000 gives a negative result; this reverses
        // wrapToPlane only for inputs already in [0, PLANE_SIZE).
        return codePoint - BMP_LIMIT;
    }

    public static int stepValue() {
        return 1;
    }

    public static int modulusValue() {
        return 2;
    }

    public static int baseValue() {
        return 1;
    }

    public static int opaqueSeed = 85;
    public static int opaqueStep = 1;
    public static int opaqueResidue;
    public static int opaqueModulus = 2;
}
