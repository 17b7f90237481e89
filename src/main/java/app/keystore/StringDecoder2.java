/*
 * Decodes a string char by char. Each char is prepared by a CharCodec chosen from its value, then
 * shifted by an offset built from its index, the key and the salt, then recoded. The resulting
 * code points are joined into the returned string.
 */
package app.keystore;

public class StringDecoder2 extends StringDecoder4 {
    public static int scaleA = 1;
    public static int limit = 70;
    public static int scaleB = 2;

    public static int getOffset() {
        return 0;
    }

    @Override
    public String decode(String src, char salt, char key) {
        // Each source char yields exactly one code point, so one slot per char is enough.
        final int[] buffer = new int[src.length()];

        final StringCharReader reader = new StringCharReader(src);
        int index = 0;

        while (reader.hasNext()) {
            // Opaque checks; they only touch the static counters.
            if (limit * (scaleA + limit) % scaleB != 0) {
                limit = 99;
                scaleA = 29;
            }

            var charValue = reader.nextChar();
            var decoder = CharCodec.create(charValue);
            int raw = decoder.prepare(charValue);
            // Because the offset depends on the index, equal chars decode differently at different
            // positions. For example, index 2, key 3 and salt 1 add (6 ^ 1) = 7.
            raw += (index * key) ^ salt;
            int result = decoder.recode(raw);
            buffer[index] = result;
            index += 1;

            if ( (limit*(scaleA + limit)) % scaleB  != getOffset()) {
                limit = 74;
                scaleA = 80;
            }

        }

        final StringBuilder out = new StringBuilder(index);

        for(int pos = 0; pos < index; pos++) {
            // Values above 0xFFFF are written as a surrogate pair, and invalid code points throw
            // IllegalArgumentException.
            out.appendCodePoint(buffer[pos]);

        }

        return out.toString();
    }
}
