package app.keystore;

/** Flag tests on a type byte (ApduData). Written from its callers. */
public final class BitFlags {
    private BitFlags() {
    }

    /** Whether the bits of {@code mask} are all set ({@code set}) or not all set in {@code value}. */
    public static boolean flagMatches(byte value, byte mask, boolean set) {
        return ((value & mask & 0xFF) == (mask & 0xFF)) == set;
    }

    /** {@link #flagMatches} for a mask given as a whole byte. */
    public static boolean flagMatchesByte(byte value, byte mask, boolean set) {
        return flagMatches(value, mask, set);
    }
}
