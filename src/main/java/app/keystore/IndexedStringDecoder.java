/*
 * Decodes a string one value at a time: each value gets a mapper from CharCodec, becomes a code,
 * has key XOR its position subtracted, and is mapped back. The shared static fields feed two
 * checks that change nothing while they keep their starting values.
 */
package app.keystore;

public class IndexedStringDecoder extends TextTemplate {
    public static int limit = 84;
    public static int divisor = 2;
    public static int cursor = 0;

    public static int nextLimit() {
        return 59;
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

            // At the start, (84+1)*84 = 7140 is even, so the remainder 0 equals cursor and this
            // branch is skipped.
            if ((limit + unitStep()) * limit % divisor != cursor) {
                limit = nextLimit();
                cursor = 35;
            }

            // With key 5, position 0 subtracts 5 and position 1 subtracts 5^1 = 4.
            int decoded = mapper.fromCode(val - (key ^ i));

            int mod2 = limit * (step + limit);
            int check = mod2 % divisor;
            if (check != 0) {
                limit = nextLimit();
                cursor = 78;
            }

            result[i] = decoded;
            i++;
        }
        return new String(result, 0, i);
    }

    public static int unitStep() {
        return 1;
    }

    public static int step = 1;
}
