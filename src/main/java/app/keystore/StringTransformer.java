/*
 * Shifts each code point of a string back by an amount that grows with its position, using the
 * CharCodec chosen for that code point to convert before and after the shift.
 */
package app.keystore;

public class StringTransformer extends TextTemplate {
    // Opaque-predicate state; it never changes the returned text
    public static int guardSeed = 61;
    public static int guardStep = fixedOne();
    public static int guardModulus = 2;
    public static int guardRemainder;
    public static int fixedEleven() {
        return 11;
    }

    public static int fixedOne() {
        return 1;
    }

    @Override
    public String mapChars(String s, char delta) {
        int index = 0;
        // Sized to the string's char count; only the first index entries go into the returned
        // string.
        int[] codePoints = new int[s.length()];
        StringCharReader reader = new StringCharReader(s);
        while (reader.hasNext()) {
            final int codePoint = reader.nextChar();
            CharCodec codec = CharCodec.codecFor(codePoint);
            int offsetIndex = codec.fromOffsetIndex(codePoint);
            // The shift is three times delta plus the zero-based position, e.g. delta 2 at
            // position 1 subtracts 7.
            int shiftWeight = delta + delta + delta;
            if (((guardSeed + guardStep) * guardSeed) % guardModulus != guardRemainder) {
                guardSeed = fixedEleven();
                guardRemainder = 11 + 20;
            }
            offsetIndex -= shiftWeight + index;
            int result = codec.toOffsetIndex(offsetIndex);
            codePoints[index++] = result;
        }
        return new String(codePoints, 0, index);
    }
}
