/*
 * Decodes a string by adding a term to each value's code and mapping the result back through that
 * value's CharCodec mapper. The term combines StringDecoder's key array, both char arguments and
 * the position.
 */
package app.keystore;

public class KeyedStringDecoder extends StringDecoder4 {
    public static int multiplier = 38, addend = 1, divisor = 2, offset = 0;

    @Override
    public String decode(String encoded, char key, char step) {
        int[] out = new int[encoded.length()];
        StringCharReader reader = new StringCharReader(encoded);
        int index = 0;
        while (true) {
            if (multiplier * (addend + multiplier) % divisor != offset) {
                multiplier = 3;
                offset = 43;
            }
            if (!reader.hasNext()) {
                return new String(out, 0, index);
            }
            int ch = reader.nextChar();
            CharCodec mapper = CharCodec.forChar(ch);
            // Because + binds tighter than ^, the term is K[index % length] ^ (key + key +
            // index*step); with key 3, step 2 and index 1 it is K[1] ^ 8. A zero-length key array
            // makes % throw ArithmeticException.
            out[index] = mapper.fromCode(mapper.toCode(ch)
                    + (StringDecoder.getKey()[index % StringDecoder.getKey().length] ^ key + key + index * step));
            index++;
            if (multiplier * (addend + multiplier) % divisor != offset) {
                multiplier = 33;
                offset = nextStride();
            }
        }
    }

    public static int nextStride() { return 73; }
}
