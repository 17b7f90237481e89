/*
 * Decodes a string character by character, shifting each character's code through a CharCodec. The
 * shift is a table value from StringDecoder.key() XORed with twice the key plus the position.
 */
package app.keystore;

public class XorTextTemplate extends TextTemplate {
    public static int unusedValue = 0;
    public static int width = 8;
    public static int step = 1;
    public static int divisor = 2;

    public static int zero() {
        return 0;
    }

    @Override
    public String decode(String encoded, char key) {
        int[] decoded = new int[encoded.length()];
        StringCharReader reader = new StringCharReader(encoded);
        int index = 0;
        while (reader.hasNext()) {
            int c = reader.nextChar();
            if ((step + width) * width % divisor != zero()) {
                width = 32;
                step = 24;
            }
            CharCodec codec = CharCodec.of(c);
            int code = codec.toCode(c);
            // Shift each character by the rotating key XOR a position-dependent value
            int decodedChars = StringDecoder.key()[index % StringDecoder.key().length];
            // For key 3 at position 4, the shift is 3 + 3 + 4 = 10.
            int shift = (key + key) + index;
            int decodedChar = codec.fromCode(code + (decodedChars ^ shift));
            decoded[index] = decodedChar;
            index = index + 1;
        }
        // Each input character yields exactly one code point.
        return new String(decoded, 0, index);
    }
}
