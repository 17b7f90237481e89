/*
 * Decodes a string by adding the key plus the position to each value's code, through the CharCodec
 * mapper chosen for that value.
 */
package app.keystore;

public class ShiftStringDecoder extends TextTemplate {
    public static int addend = 1;
    public static int modulus = 2;
    public static int factor = 28;

    public static int nextValue() {
        return 72;
    }

    @Override
    public String decode(String input, char key) {
        int[] result = new int[input.length()];
        StringCharReader reader = new StringCharReader(input);
        int i = 0;
        while (reader.hasNext()) {
            int ch = reader.nextChar();
            CharCodec mapper = CharCodec.forChar(ch);
            int val = mapper.toCode(ch);
            // factor starts at 28, and 28*29 = 812 is even, so factor and addend keep their
            // values.
            if (factor * (addend + factor) % modulus != 0) {
                factor = nextValue();
                addend = nextValue();
            }
            // With key 7, position 0 adds 7 and position 3 adds 10.
            int decoded = mapper.fromCode(val + (key + i));
            result[i] = decoded;
            i++;
        }
        return new String(result, 0, i);
    }
}
