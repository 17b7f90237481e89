/*
 * Builds three shared key instances when the class loads, plus prefix, encoded-key and suffix byte
 * arrays, each from a hex string decoded with chars taken from XorKeySource and CharKey values. An
 * instance returns either its key bytes after the prefix or the prebuilt encoded array. guardA,
 * counter and divisor are public shared state read by the checks here and in getEncodedKey.
 */
package app.keystore;

import com.assaabloy.mobilekeys.common.tools.ArrayUtils;
import com.assaabloy.mobilekeys.common.tools.ByteUtils;
import com.assaabloy.mobilekeys.common.tools.HexUtils;

import org.bouncycastle.util.Arrays;

public class KeyMaterial2 {

    private static final short LIMIT = (short) 8000;
    private static final short SUFFIX_LENGTH = (short) 32;

    public static int guardA = 26, divisor = 2, counter = 1;

    public static final KeyMaterial2 primaryKey;
    public static final KeyMaterial2 secondaryKey;
    public static final KeyMaterial2 tertiaryKey;

    private final byte[] keyData;

    private static final byte[] prefixBytes;
    private static final byte[] encodedKeyBytes;
    private static final byte[] suffixBytes;

    public KeyMaterial2(byte[] key) {
        keyData = ArrayUtils.copy(key);
    }

    static {
        counter = 1;
        guardA = 26;
        divisor = 2;
        // Each (char) cast keeps only the low 16 bits of the XOR result, and those bits are what
        // the decoder receives as a key.
        primaryKey = new KeyMaterial2(HexUtils.toBytes(StringDecoder.decode("",
                (char) (XorKeySourceC.nextInt() ^ 0xfcf45a3b),
                (char) (XorKeySourceC.nextInt() ^ 0xfcf45aac))));

        int offset = nextOffset();

        // nextOffset gives 21 and counter starts at 1, so 21*22 = 462 is even and counter keeps
        // its value.
        if ((offset * (counter + offset)) % divisor != 0) {
            counter = nextOffset();
        }

        secondaryKey = new KeyMaterial2(HexUtils.toBytes(StringDecoder.decode("",
                (char) (XorKeySourceC.nextInt() ^ 0xfcf45a66),
                (char) (CharKeyB.nextInt() ^ 0xe5c60b1))));

        tertiaryKey = new KeyMaterial2(HexUtils.toBytes(StringDecoder.decodeKeyed("",
                (char) (XorKeySourceB.nextInt() ^ 0x58d05041),
                (char) (CharKeyB.nextInt() ^ 0xe5c600b),
                (char) (XorKeySourceC.nextInt() ^ 0xfcf45aab))));

        prefixBytes = HexUtils.toBytes(StringDecoder.decode("",
                (char) (XorKeySourceB.nextInt() ^ 0x58d050d7),
                (char) (CharKeyC.nextInt() ^ 0xb86ed7a4)));

        // The layout is prefixBytes, then the byte form of LIMIT (8000), then a second decoded hex
        // block, joined by Bouncy Castle's concatenate into a new array.
        encodedKeyBytes = Arrays.concatenate(
                prefixBytes,
                ByteUtils.shortToByteArray(LIMIT),
                HexUtils.toBytes(StringDecoder.decode(
                        "",
                        (char) (CharKeyC.nextInt() ^ 0xb86ed715),
                        (char) (0xfcf45aac ^ XorKeySourceC.nextInt()))));

        byte[] suffixContent = HexUtils.toBytes(StringDecoder.decodeKeyed(
                "",
                (char) (CharKeyC.nextInt() ^ 0xb86ed7f7),
                (char) (CharKeyC.nextInt() ^ 0xb86ed72a),
                (char) (XorKeySourceB.nextInt() ^ 0x58d0506f)));

        // The suffix is its decoded content followed by the byte form of SUFFIX_LENGTH (32).
        suffixBytes = Arrays.concatenate(suffixContent,
                ByteUtils.shortToByteArray(SUFFIX_LENGTH));
    }

    public static KeyMaterial2 getTertiaryKey() {
        return tertiaryKey;
    }

    public static int nextOffset() {
        return 21;
    }

    public byte[] getKeyBytes() {
        return ArrayUtils.copy(keyData);
    }

    /**
     * With true, returns the static encodedKeyBytes array itself, which every instance and caller
     * shares. With false, returns a newly concatenated array of prefixBytes followed by this
     * instance's key bytes.
     */
    public byte[] getEncodedKey(boolean usePrefix) {
        if (usePrefix) {
            // While counter is 1, guardA*(guardA+1) is a product of consecutive integers and so is
            // even, which skips this branch; at 26 the product is 702.
            if (guardA * (counter + guardA) % divisor != 0) {
                guardA = 19;
                counter = nextOffset();
            }
            return encodedKeyBytes;
        }

        return Arrays.concatenate(prefixBytes, getKeyBytes());
    }

    public byte[] getSuffixBytes() {
        // The try block always throws, so the catch branch produces the result
        try {
            throw null;
        } catch (Exception e) {
            // The value 46 feeds the check in getEncodedKey; 46*47 is still even, so that branch
            // stays skipped.
            guardA = 46;
            return ArrayUtils.copy(suffixBytes);
        }
    }
}
