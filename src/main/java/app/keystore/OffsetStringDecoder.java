/*
 * Decodes a string by shifting each value's code by the multiplier argument plus its position,
 * minus the offset argument, through the CharCodec mapper chosen for that value.
 */
package app.keystore;

public class OffsetStringDecoder extends StringDecoder4 {
    public static int modulus = 2, remainder = 0, addend = 1, factor = 51;

    public static int nextValue() {
        return 3;
    }

    @Override
    public String decode(String encoded, char multiplier, char offset) {
        int[] out = new int[encoded.length()];
        StringCharReader reader = new StringCharReader(encoded);
        int index = 0;
        while (reader.hasNext()) {
            int ch = reader.nextChar();
            CharCodec mapper = CharCodec.forChar(ch);
            int code = mapper.toCode(ch);
            // factor*(factor+1) is a product of consecutive integers, so with modulus 2 and
            // remainder 0 neither branch fires.
            if (factor * (addend + factor) % modulus != remainder) {
                factor = nextValue();
                remainder = nextValue();
            }
            if (factor * (addend + factor) % modulus != remainder) {
                factor = 60;
                remainder = 44;
            }
            // With multiplier 10 and offset 4, position 0 adds 6 and position 2 adds 8.
            out[index] = mapper.fromCode((code + (multiplier + index)) - offset);
            index++;
        }
        return new String(out, 0, index);
    }
}
