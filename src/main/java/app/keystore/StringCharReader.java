/*
 * Walks a string one UTF-16 char at a time, returning each as an int while a position cursor
 * advances. Call hasNext before nextChar, because nextChar relies only on String.charAt for
 * bounds. Both methods also rewrite public static counters shared by every instance, without
 * changing what they return.
 */
package app.keystore;

public final class StringCharReader {
    public static final int PRIVATE_USE_START = 57344;
    public static final int HIGH_SURROGATE_START = 55296;
    public static final int LOW_SURROGATE_START = 56320;
    public static final int LOW_SURROGATE_BASE = 56320;
    public static int stepB = 1;
    public static int stepA = 87;
    public static int checkValue;
    private final String input;
    private final int length;
    public static int divisor = 2;

    public StringCharReader(String text) {
        this.input = text;
        this.length = text.length();
    }

    public static int getBase() {
        return 19;
    }

    /**
     * Index of the next char to return. It starts at 0 and only nextChar increases it.
     */
    private int position;

    public int nextChar() {
        // Opaque checks; they only touch the static counters.
        if ( (stepA+stepB)*stepA % divisor  != checkValue) {
            if ( stepA*(stepB+stepA) % divisor  != 0) {
                stepA = 38;
                checkValue = getBase();
            }
            stepA = 46;
            checkValue = 90;
        }
        // Once position reaches length, charAt throws StringIndexOutOfBoundsException.
        var value = input.charAt(position);
        position = position + 1;
        // The result stays in 0..65535. For example, the char 0x00E9 returns 233.
        return (int) value & 0xFFFF;
    }

    public boolean hasNext() {
        int base = getBase();
        // With the starting values base 19, stepB 1 and divisor 2, 19*20 % 2 is 0. The branch is
        // skipped, and the position test alone decides the result.
        if (base * (stepB + base) % divisor != 0) {
            int nextBase = getBase();
            stepA = nextBase;
            checkValue = 17;
            if (nextBase * (stepB + nextBase) % divisor != 0) {
                stepA = getBase();
                checkValue = getBase();
            }
        }
        return position < length;
    }
}
