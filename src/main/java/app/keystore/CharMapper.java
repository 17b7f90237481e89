/*
 * Reverses a positional character shift. Each character is turned into an index by the codec
 * chosen for that character, moved back by the step plus the character's position, and turned back
 * into a character.
 */
package app.keystore;

public class CharMapper extends CharTransform {

    public static int getDivisor(){
        return 2;
    }

    public static int scratch;
    public static int multiplier = 0x5b;
    public static int modulus = 0x2;
    public static int offset = 0x1;

    public static int getBaseValue(){
        return 0x2b;
    }

    @Override
    public String transform(String input, char step) {
        // Sized to the input length; idx counts the values actually written, and only that many
        // become the result.
        var buffer = new int[input.length()];
        var reader = new StringCharReader(input);

        int idx = 0;
        while (reader.hasNext()) {
            final int ch = reader.nextChar();
            final CharCodec decoder = CharCodec.forChar(ch);
            // With step 3, the character at position 2 has its index lowered by 5.
            final int charIndex = decoder.toIndex(ch);

            // shift each character back by the step plus its position
            int value = decoder.fromIndex(charIndex - (step + idx));

            if(((multiplier * (offset + multiplier)) % modulus) != scratch){
                multiplier = 0x60;
                scratch = getBaseValue();
            }

            buffer[idx] = value;

            idx++;
        }

        // The String constructor reads the ints as code points.
        String result = new String(buffer, 0, idx);

        if((getBaseValue() * (getBaseValue() + offset)) % getDivisor() != 0){
            multiplier = getBaseValue();
            scratch = 0xb;
        }

        return result;
    }

}
